/*
 * Fires AlarmReceiver directly with each alarm id, IDA, and checks what it schedules, notifies,
 * vibrates or plays. Every test begins from a started programme and pins the clock to a weekday
 * and time. IDA 0 is the daily wake-up. It advances Day and plans the exercise reminders (IDA 1),
 * the exercise-time alarm (IDA 2) or the passive reminder (IDA 3). IDA 1 posts notification 325
 * and schedules an end cue (IDA 4). IDA 2 posts notification 326 with a snooze action, and IDA 5
 * is the purchase prompt.
 */
package com.cylador.bonneposture;

import static com.cylador.bonneposture.TestSupport.*;
import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The alarms AlarmReceiver handles, picked by their IDA. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	/**
	 * The INT values are minutes after midnight: 540 is 9:00, 720 is 12:00, 840 is 14:00, 1080 is
	 * 18:00 and 1290 is 21:30, which gives ranges of 9:00-12:00 and 14:00-18:00 and an exercise
	 * time of 21:30.
	 */
	@Before
	public void programmeStarted() {
		// What Parametres' START stores.
		put("INT1", 540, "INT2", 720, "INT3", 840, "INT4", 1080, "INT5", 1290, "START", 1);
	}

	@After
	public void resetClock() {
		// Restores the JVM's default time zone so that a zone set during one test cannot shift the
		// times of the next.
		TimeZone.setDefault(null);
	}

	/**
	 * Sends one exercise reminder as if it had been scheduled for minute instantAlarme of the day,
	 * as reminder number numExo.
	 */
	private static void reminder(int instantAlarme, int numExo) {
		fire(new Intent(context(), AlarmReceiver.class).putExtra("IDA", 1)
				.putExtra("instantAlarme", instantAlarme).putExtra("numExo", numExo));
	}

	@Test
	public void wakeUpAdvancesTheDayAndSplitsRemindersOverBothRanges() {
		clock(THURSDAY, 0, 20);
		fire(0);
		assertEquals(1, get("Day"));
		List<ScheduledAlarm> reminders = alarms(1);
		// Day 1: four reminders 105 minutes apart, the ones past noon moved on by the 12:00-14:00 gap.
		int[] moments = {540, 645, 870, 975};
		// The trace is 540 + 105 = 645, then 645 + 105 = 750. That falls past 12:00, so the
		// 120-minute gap up to 14:00 is added, giving 870, and 870 + 105 = 975.
		assertEquals(moments.length, reminders.size());
		// Each alarm's numExo, from 1 to 4, indexes moments; both its instantAlarme extra and its
		// trigger time must equal that minute.
		for (ScheduledAlarm alarm : reminders) {
			Intent intent = intentOf(alarm.operation);
			int moment = moments[intent.getIntExtra("numExo", 0) - 1];
			assertEquals(moment, intent.getIntExtra("instantAlarme", 0));
			assertEquals(moment, minuteOfDay(alarm.triggerAtTime));
		}
		// The exercise-time alarm goes at INT5, 21:30, and before day 30 there is no passive
		// reminder.
		assertEquals(1290, minuteOfDay(alarms(2).get(0).triggerAtTime));
		assertTrue(alarms(3).isEmpty());
	}

	@Test
	public void dayAdvancesOncePerDateAndOnWeekendsOnlyWhenActivated() {
		// With weekends off, a Saturday wake-up leaves Day unset, which reads back as
		// Integer.MIN_VALUE, and plans no reminders.
		put("ACTIVERWEEKEND", 0);
		clock(SATURDAY, 0, 20);
		fire(0);
		assertEquals(Integer.MIN_VALUE, get("Day"));
		assertTrue(alarms(1).isEmpty());

		put("ACTIVERWEEKEND", 1);
		// Two wake-ups on the same date advance Day only once; a new date (Friday) advances it
		// again.
		fire(0);
		fire(0);
		assertEquals(1, get("Day"));
		clock(FRIDAY, 0, 20);
		fire(0);
		assertEquals(2, get("Day"));
	}

	@Test
	public void pastDay30TheWakeUpSchedulesThePassiveReminder() {
		// Day 30 with the full version and passive exercises on: the wake-up moves Day to 31, past
		// JOUR_ACTIVE_PASSIVE, so the passive phase starts.
		put("VERSION", 1, "Day", 30, "ExoPassive", 1);
		clock(THURSDAY, 0, 20);
		fire(0);
		assertEquals(31, get("Day"));
		assertTrue(alarms(1).isEmpty());
		ScheduledAlarm passive = alarms(3).get(0);
		// The passive reminder repeats every 20 minutes, 1,200,000 ms, in place of the exercise
		// reminders.
		assertEquals(20 * 60000L, passive.interval);
		assertEquals(1290, minuteOfDay(alarms(2).get(0).triggerAtTime));
	}

	@Test
	public void pastTheTrialOnlyThePurchasePromptComesEveryThirdWakeUp() {
		// Day 11 without the full version is past the trial, so wake-ups neither advance Day nor
		// plan reminders or the exercise time.
		put("Day", 11);
		clock(THURSDAY, 0, 20);
		AlarmManager am = (AlarmManager) context().getSystemService(android.content.Context.ALARM_SERVICE);
		int[] prompts = new int[4];
		for (int i = 0; i < prompts.length; i++) {
			fire(0);
			// Counts purchase prompts after each wake-up. Each one found is checked at 20:30 and
			// then cancelled, so the next count starts from zero.
			prompts[i] = alarms(5).size();
			if (prompts[i] > 0) {
				assertEquals(20 * 60 + 30, minuteOfDay(alarms(5).get(0).triggerAtTime));
				am.cancel(alarms(5).get(0).operation);
			}
		}
		// Over four wake-ups the prompt comes on the first and the fourth, once every third
		// wake-up.
		assertArrayEquals(new int[] {1, 0, 0, 1}, prompts);
		assertEquals(11, get("Day"));
		assertTrue(alarms(1).isEmpty());
		assertTrue(alarms(2).isEmpty());

		// Firing the prompt itself posts notification 5555, which opens ActivityAlarmPipo.
		fire(5);
		Notification prompt = notification(5555);
		assertEquals(context().getString(R.string.achetez_text), text(prompt));
		assertEquals(ActivityAlarmPipo.class.getName(), target(prompt.contentIntent));
	}

	@Test
	public void exerciseReminderTellsTheHoldTimeAndSchedulesTheEndCue() {
		clock(THURSDAY, 9, 0);
		fire(0);
		for (ScheduledAlarm alarm : alarms(1)) {
			// Only reminder 1 is fired, the one due at the pinned 9:00.
			if (intentOf(alarm.operation).getIntExtra("numExo", 0) == 1) {
				fire(intentOf(alarm.operation));
			}
		}
		Notification n = notification(325);
		// Reminder 1 of the day's 4.
		assertEquals("Maintenez une position droite pendant 30 secondes – exercice 1/4", text(n));
		assertEquals(EntrainementPosition.class.getName(), target(n.contentIntent));
		// The pattern is no delay, then 1500 ms on, 300 ms off and 300 ms on.
		assertArrayEquals(new long[] {0, 1500, 300, 300}, vibration());
		// On day 1 the hold lasts 30 s, so the end cue falls about 30 s ahead. The lower bound
		// allows for the time the test itself takes.
		long wait = alarms(4).get(0).triggerAtTime - System.currentTimeMillis();
		assertTrue("end cue in " + wait + " ms", wait > 25000 && wait <= 30000);
	}

	@Test
	public void exerciseReminderIsDroppedWhenLateOrNotStartedAndWordsItsDuration() {
		put("Day", 1);
		clock(THURSDAY, 9, 0);
		// A reminder for 8:50 fired at 9:00 is late and is dropped. An on-time one with START 0 is
		// dropped too, so neither posts notification 325.
		reminder(530, 1);
		put("START", 0);
		reminder(540, 1);
		assertNull(notification(325));

		put("START", 1);
		// Each case gives Day, Level_EXODUR and the expected wording. A whole minute reads "1
		// minute", 1 min 50 s reads "1 minute 50", five minutes reads "5 minutes 0", and anything
		// under a minute is given in seconds.
		String[][] cases = {{"4", "6", "1 minute –"}, {"10", "6", "1 minute 50 –"}, {"24", "6", "5 minutes 0 –"},
				{"10", "3", "55 secondes –"}};
		for (String[] c : cases) {
			put("Day", Integer.parseInt(c[0]), "Level_EXODUR", Integer.parseInt(c[1]));
			reminder(540, 2);
			assertTrue(text(notification(325)), text(notification(325)).contains(" pendant " + c[2]));
		}
	}

	@Test
	public void endCueVibratesOrRingsAsSet() {
		// The phone's notification sound, for the stand-in media player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records every MediaPlayer created, so the test can check that the last one started and
		// that the vibration-only cue adds none.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		put("Day", 1, "VIBRATION", 0, "SOUND", 1);
		clock(THURSDAY, 9, 0);
		reminder(540, 1);
		Intent endCue = intentOf(alarms(4).get(0).operation);
		fire(endCue);
		assertNull(vibration());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());

		put("VIBRATION", 1, "SOUND", 0);
		fire(endCue);
		// The end cue vibrates with the reverse of the reminder's pattern: 300 on, 300 off, then
		// 1500 on.
		assertArrayEquals(new long[] {0, 300, 300, 1500}, vibration());
		assertEquals(1, players.size());
	}

	@Test
	public void exerciseTimeReminderOffersSnoozeUntilTooLate() {
		// At 21:40, ten minutes past INT5, the exercise-time alarm counts as too late and posts
		// nothing; at 21:30 it posts notification 326.
		clock(THURSDAY, 21, 40);
		fire(2);
		assertNull(notification(326));

		clock(THURSDAY, 21, 30);
		fire(2);
		Notification n = notification(326);
		assertEquals(context().getString(R.string.exoquotidiens_text3), text(n));
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
				.endsWith("pour un rappel dans 15 minutes."));
		assertEquals(Exercices.class.getName(), target(n.contentIntent));
		// Back from Exercices leads to its parent in the manifest.
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntents()[0].getComponent().getClassName());
		assertEquals("Reporter", n.actions[0].title.toString());
		// The Reporter action starts ServiceHeureExo, which ServicesTest checks removes the
		// notification and reschedules it.
		assertEquals(ServiceHeureExo.class.getName(), target(n.actions[0].actionIntent));
	}

	@Test
	public void passiveReminderComesOnlyInsideTheRanges() {
		// 12:30 falls between the end of the first range (12:00) and the start of the second
		// (14:00), so the passive alarm does nothing.
		clock(THURSDAY, 12, 30);
		fire(3);
		assertNull(vibration());
		assertNull(notification(330));

		// Inside a range the passive alarm vibrates, and PassiveNotification decides whether
		// notification 330 is posted as well.
		put("PassiveNotification", 0);
		clock(THURSDAY, 10, 0);
		fire(3);
		assertArrayEquals(new long[] {0, 300, 300, 1500}, vibration());
		assertNull(notification(330));

		put("PassiveNotification", 1);
		fire(3);
		Notification n = notification(330);
		assertEquals(context().getString(R.string.rappelText), text(n));
		assertEquals(MainActivity.class.getName(), target(n.contentIntent));
	}

	@Test
	public void missingOrUnknownIdaShowsTheErrorToast() {
		// An intent with no IDA shows the error toast, and so does the unknown IDA 9, which makes
		// two toasts in all.
		fire(new Intent(context(), AlarmReceiver.class));
		assertEquals("Erreur avec ID alarm", ShadowToast.getTextOfLatestToast());
		fire(9);
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
