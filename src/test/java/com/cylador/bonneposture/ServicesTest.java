/*
 * Covers ServiceHeureExo (the snooze), the boot receiver and TimeService, the background checker.
 * The snooze test takes the Reporter action from the exercise-time notification and runs the
 * service that action starts. That service must remove notification 326 and reschedule IDA 2 after
 * SnoozeTime minutes. TimeService runs its check on a Timer. checkOnce waits until the check has
 * stored MinCount, destroys the service, then proves the timer is cancelled, since scheduling on a
 * cancelled Timer throws IllegalStateException.
 */
package com.cylador.bonneposture;

import static com.cylador.bonneposture.TestSupport.*;
import static java.util.Calendar.*;
import static org.junit.Assert.*;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/** The snooze service, the boot receiver and the background checker. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@After
	public void resetClock() {
		TimeZone.setDefault(null);
	}

	@Test
	public void snoozeRemovesTheReminderAndSchedulesItAgain() {
		put("INT5", 1290, "SnoozeTime", 10);
		clock(THURSDAY, 21, 30);
		fire(2);
		Notification reminder = notification(326);

		Robolectric.buildService(ServiceHeureExo.class, intentOf(reminder.actions[0].actionIntent)).create();
		assertNull(notification(326));
		// SnoozeTime 10 means 10 × 60000 = 600,000 ms; the lower bound leaves 5 s for the time the
		// test takes.
		long wait = alarms(2).get(0).triggerAtTime - System.currentTimeMillis();
		assertTrue("snoozed for " + wait + " ms", wait > 595000 && wait <= 600000);
	}

	@Test
	public void bootSetsTheDailyAlarmAgain() {
		// A boot broadcast sets the daily 00:20 wake-up again, the same alarm the purchase
		// screen's start sets.
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ScheduledAlarm daily = alarms(0).get(0);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
		assertEquals(20, minuteOfDay(daily.triggerAtTime));
	}

	/** Runs TimeService until its first check has run on the main thread, then destroys it. */
	private static TimeService checkOnce() {
		ServiceController<TimeService> controller = Robolectric.buildService(TimeService.class).create();
		try {
			// MinCount reads Integer.MIN_VALUE until the first check stores it.
			await(() -> get("MinCount") != Integer.MIN_VALUE);
		} finally {
			controller.destroy();
		}
		Timer timer = ReflectionHelpers.getField(controller.get(), "mTimer");
		assertThrows("timer stopped", IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {}
		}, 0));
		return controller.get();
	}

	@Test
	public void backgroundCheckerPlansTheDayAndPostsItsReminders() {
		// INT5 is 540 here, so the exercise time also falls due at the pinned 9:00.
		put("INT1", 540, "INT2", 720, "INT3", 840, "INT4", 1080, "INT5", 540);
		clock(THURSDAY, 9, 0);
		TimeService service = checkOnce();
		assertEquals(1, get("Day"));
		// Moment0 (9:00) was due and is used up; the others wait for their time.
		assertArrayEquals(new int[] {Integer.MIN_VALUE, 645, 870, 975},
				new int[] {get("Moment0"), get("Moment1"), get("Moment2"), get("Moment3")});
		Notification moment = notification(325);
		// The day-1 hold time of 30 s reads "0 minutes 30".
		assertEquals("Maintenez une position droite pour : 0 minutes 30", text(moment));
		assertEquals(Positions.class.getName(), target(moment.contentIntent));
		Notification exercises = notification(326);
		assertEquals(Exercices.class.getName(), target(exercises.contentIntent));
		assertArrayEquals(new long[] {0, 1500, 700, 1500}, vibration());

		// The next 10 s pass in the same minute posts no second reminder.
		((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(326);
		// Calls the timer task by hand, as the timer would 10 s later; idle then runs the work it
		// hands to the main thread.
		service.new TimeDisplayTimerTask().run();
		idle();
		assertNull(notification(326));
	}

	@Test
	public void backgroundCheckerVibratesInsideTheRangesPastDay30() {
		clock(THURSDAY, 10, 0);
		// Day 30 was yesterday.
		put("INT1", 540, "INT2", 720, "INT3", 840, "INT4", 1080, "Day", 30, "IntervalRecurrence", 1,
				"dayOfMonth", getInstance().get(DAY_OF_MONTH) % 28 + 1);
		checkOnce();
		assertEquals(31, get("Day"));
		assertNull(notification(325));
		// Past day 30, at 10:00 inside the first range, it only vibrates, with the pattern 0, 700,
		// 700, 1500, and posts no reminder 325.
		assertArrayEquals(new long[] {0, 700, 700, 1500}, vibration());
	}
}
