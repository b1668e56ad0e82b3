/*
 * Drives ActivityAlarmPipo, the purchase screen, through its unpaid and bought states.
 * assertOffers checks that one of its two buttons shows: btnAcheter while VERSION is unpaid,
 * btnAchatFait once it is bought. The second test reaches the bought state in two ways: by storing
 * VERSION 1 directly, and by IabHelper.markBought for item "001", after which opening the screen
 * must store VERSION 1 itself.
 */
package com.cylador.bonneposture;

import static com.cylador.bonneposture.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The purchase screen, with the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAlarmPipoTest {

	private static Activity open() {
		return Robolectric.buildActivity(ActivityAlarmPipo.class).setup().get();
	}

	/**
	 * When bought is true, Acheter must be GONE and AchatFait VISIBLE; when it is false, the
	 * reverse.
	 */
	private static void assertOffers(Activity a, boolean bought) {
		assertEquals(bought ? View.GONE : View.VISIBLE, a.findViewById(R.id.btnAcheter).getVisibility());
		assertEquals(bought ? View.VISIBLE : View.GONE, a.findViewById(R.id.btnAchatFait).getVisibility());
	}

	@Test
	public void unpaidScreenOffersAcheterAndBuyingWithoutTheStoreChangesNothing() {
		Activity a = open();
		assertOffers(a, false);
		// No purchase is recorded, so clicking Acheter must leave VERSION at 0 and the buttons as
		// they were.
		click(a, "Acheter");
		assertEquals(0, prefs().getInt("VERSION", 0));
		assertOffers(a, false);
	}

	@Test
	public void boughtVersionOffersAchatFaitWhichStartsTheProgramme() {
		put("VERSION", 1);
		assertOffers(open(), true);

		put("VERSION", 0);
		IabHelper.markBought(context(), "001");
		Activity a = open();
		assertEquals(1, get("VERSION"));
		assertOffers(a, true);
		assertEquals(a.getString(R.string.VersionActivee),
				((TextView) a.findViewById(R.id.TVtitrePageActivation)).getText().toString());

		// Starting sets the daily wake-up (IDA 0), which repeats every day at minute 20 of the
		// day, 00:20. It also stores START 1, enables the boot receiver and goes back to
		// MainActivity.
		click(a, "Achat fait : démarrer");
		ScheduledAlarm daily = alarms(0).get(0);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
		assertEquals(20, minuteOfDay(daily.triggerAtTime));
		assertEquals(1, get("START"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context().getPackageManager()
				.getComponentEnabledSetting(new ComponentName(context(), SampleBootReceiver.class)));
		assertEquals(MainActivity.class, nextStarted());
	}
}
