/*
 * Covers Parametres and ParametresAvances. Times picked through TimePickerFragment are stored as
 * minutes after midnight under INT1 to INT5 and shown again on their buttons, and check boxes
 * store 0 or 1 under their keys. The two phase sections open one at a time. START fills every
 * unset time with a default, marks the programme started, enables the boot receiver and sets the
 * daily alarm. The advanced screen's seek bars turn positions into stored levels and update their
 * labels.
 */
package com.cylador.bonneposture;

import static com.cylador.bonneposture.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens: Parametres with its time picker, and ParametresAvances. */
@RunWith(RobolectricTestRunner.class)
public class ParametresTest {

	private static Parametres open() {
		return Robolectric.buildActivity(Parametres.class).setup().get();
	}

	private static String label(Activity a, int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the picker by its button label, sets the time on the dialog and presses its positive
	 * button. The result then reaches Parametres through onTimeSet, carrying the id of the button
	 * clicked.
	 */
	private static void pick(Parametres a, String button, int hour, int minute) {
		click(a, button);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void pickedTimesAreStoredInMinutesAndShownAgain() {
		Parametres a = open();
		// 8:05 is stored as 8 × 60 + 5 = 485 under INT1, and 21:40 as 1300 under INT5.
		pick(a, "Début plage 1", 8, 5);
		pick(a, "Heure des exercices", 21, 40);
		assertEquals(8 * 60 + 5, get("INT1"));
		assertEquals(21 * 60 + 40, get("INT5"));
		assertEquals("08:05", label(a, R.id.btnINT1));
		assertEquals("21:40", label(a, R.id.btnHeureExo));

		a = open();
		assertEquals("08:05", label(a, R.id.btnINT1));
		assertEquals("21:40", label(a, R.id.btnHeureExo));
		// A time never picked keeps the button's own label, here "Fin plage 1".
		assertEquals("Fin plage 1", label(a, R.id.btnINT2));
	}

	@Test
	public void checkBoxesStoreTheirOptionsAndShowThemAgain() {
		// Each key pairs with its box and with that box's state on a fresh install. A click flips
		// the box and stores 1 for checked or 0 for unchecked.
		String[] keys = {"PassiveNotification", "ExoPassive", "SOUND", "VIBRATION", "ACTIVERWEEKEND"};
		int[] boxes = {R.id.checkBox2, R.id.checkBox1, R.id.checkBoxSound, R.id.checkBoxVibration, R.id.checkBoxWeekend};
		boolean[] defaults = {true, false, false, true, true};
		Parametres a = open();
		for (int i = 0; i < keys.length; i++) {
			CheckBox box = a.findViewById(boxes[i]);
			assertEquals(keys[i], defaults[i], box.isChecked());
			box.performClick();
			assertEquals(keys[i], defaults[i] ? 0 : 1, get(keys[i]));
		}
		// A new screen reads the stored values back, so each box now shows the opposite of its
		// default.
		a = open();
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], !defaults[i], ((CheckBox) a.findViewById(boxes[i])).isChecked());
		}
	}

	@Test
	public void sectionsOpenAsAnAccordionAndThePassiveOneFirstAfterDay30() {
		Parametres a = open();
		View active = a.findViewById(R.id.LayoutActive);
		View passive = a.findViewById(R.id.LayoutPassive);
		assertEquals(View.VISIBLE, active.getVisibility());
		assertEquals(View.GONE, passive.getVisibility());
		// Opening the passive section closes the active one. A second click closes it again, and
		// both stay closed until "Phase active" reopens the first.
		click(a, "Phase passive");
		assertEquals(View.GONE, active.getVisibility());
		assertEquals(View.VISIBLE, passive.getVisibility());
		click(a, "Phase passive");
		assertEquals(View.GONE, passive.getVisibility());
		click(a, "Phase active");
		assertEquals(View.VISIBLE, active.getVisibility());

		// Day 30 still opens on the active section; from day 31, past JOUR_ACTIVE_PASSIVE, the
		// passive one opens first.
		put("Day", MainActivity.JOUR_ACTIVE_PASSIVE);
		assertEquals(View.VISIBLE, open().findViewById(R.id.LayoutActive).getVisibility());
		put("Day", MainActivity.JOUR_ACTIVE_PASSIVE + 1);
		a = open();
		assertEquals(View.GONE, a.findViewById(R.id.LayoutActive).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutPassive).getVisibility());
	}

	@Test
	public void startFillsUnsetTimesAndSetsTheDailyAlarm() {
		// Only INT3 is set beforehand, at 13:00. START must keep it and fill the others with 9:00,
		// 12:00, 18:00 and 21:30.
		put("INT3", 13 * 60);
		Parametres a = open();
		assertEquals(a.getString(R.string.BtnSTART), label(a, R.id.btnSTART));
		click(a, a.getString(R.string.BtnSTART));

		assertArrayEquals(new int[] {9 * 60, 12 * 60, 13 * 60, 18 * 60, 21 * 60 + 30},
				new int[] {get("INT1"), get("INT2"), get("INT3"), get("INT4"), get("INT5")});
		assertEquals(1, get("START"));
		assertEquals(1, get("JustStart"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context().getPackageManager()
				.getComponentEnabledSetting(new ComponentName(context(), SampleBootReceiver.class)));
		ScheduledAlarm daily = alarms(0).get(0);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
		// START sets the daily alarm at minute 0, midnight, whereas the purchase screen's start
		// and the boot receiver set 00:20.
		assertEquals(0, minuteOfDay(daily.triggerAtTime));
		assertEquals(MainActivity.class, nextStarted());

		a = open();
		// Once START is stored, the button shows BtnSTART2 instead.
		assertEquals(a.getString(R.string.BtnSTART2), label(a, R.id.btnSTART));
		click(a, "Paramètres avancés");
		assertEquals(ParametresAvances.class, nextStarted());
	}

	private static void slide(Activity a, int id, int progress) {
		SeekBar bar = a.findViewById(id);
		bar.setProgress(progress);
		// The value is checked only after onStopTrackingTouch, which is called here by hand, as
		// the end of a drag would call it.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void advancedSlidersStoreTheirLevelsAndLabels() {
		// A stored Level_EXODUR of 18 shows as position 7, and a SnoozeTime of 2 as position 0.
		put("Level_EXODUR", 18, "SnoozeTime", 2);
		ParametresAvances a = Robolectric.buildActivity(ParametresAvances.class).setup().get();
		assertEquals(7, ((SeekBar) a.findViewById(R.id.seekBarEXODUR)).getProgress());
		assertEquals(0, ((SeekBar) a.findViewById(R.id.seekBarSnooze)).getProgress());
		TextView snooze = a.findViewById(R.id.TVsnooze);
		assertEquals("Durée du report : 2 minutes", snooze.getText().toString());

		// Positions map to levels unevenly. For EXODUR, 6 gives 12 and 2 gives 3; for snooze, 6
		// gives 30 minutes. Iteration stores its position as it is.
		slide(a, R.id.seekBarEXODUR, 6);
		assertEquals(12, get("Level_EXODUR"));
		slide(a, R.id.seekBarEXODUR, 2);
		assertEquals(3, get("Level_EXODUR"));
		slide(a, R.id.seekBarIteration, 4);
		assertEquals(4, get("Level_Iteration"));
		slide(a, R.id.seekBarSnooze, 6);
		assertEquals(30, get("SnoozeTime"));
		assertEquals("Durée du report : 30 minutes", snooze.getText().toString());
		// The debug bar stores its position straight into Day and echoes it in TVTEST.
		slide(a, R.id.SBTEST, 35);
		assertEquals(35, get("Day"));
		assertEquals(" DEBUG : jour = 35", ((TextView) a.findViewById(R.id.TVTEST)).getText().toString());

		click(a, "Valider");
		assertEquals(MainActivity.class, nextStarted());
		click(a, "Paramètres");
		assertEquals(Parametres.class, nextStarted());
	}
}
