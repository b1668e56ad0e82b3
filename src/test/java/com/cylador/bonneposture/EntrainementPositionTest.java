/*
 * Follows an exercise reminder into EntrainementPosition, the countdown screen, and checks that
 * its timer steps the progress bar and the text until the hold ends. The reminder's content intent
 * opens the screen, and opening it removes the pending end cue, IDA 4. The screen vibrates by
 * itself once the count is over. Its timer keeps its count in the stored value incr, which the
 * test overwrites to jump ahead.
 */
package com.cylador.bonneposture;

import static com.cylador.bonneposture.TestSupport.*;
import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EntrainementPositionTest {

	@After
	public void resetClock() {
		TimeZone.setDefault(null);
	}

	/** Waits for the timer's next tick, which adds 2 to incr. */
	private static void tick(Activity a, int incr, int bar, String text) {
		// incr rises by 2 on each tick, so waiting for incr + 2 means the tick after the value
		// just set has run.
		await(() -> get("incr") == incr + 2);
		assertEquals(bar, shadowOf(a.findViewById(R.id.layoutAvancementEP).getBackground()).getCreatedFromResId());
		assertEquals(text, ((TextView) a.findViewById(R.id.TVentrainementPosition)).getText().toString());
	}

	@Test
	public void countdownFromTheReminderFillsTheBarThenEndsWithAVibration() {
		put("START", 1, "Day", 1);
		clock(THURSDAY, 9, 0);
		fire(new Intent(context(), AlarmReceiver.class).putExtra("IDA", 1).putExtra("instantAlarme", 540));
		assertEquals(1, alarms(4).size());

		ActivityController<EntrainementPosition> controller = Robolectric.buildActivity(EntrainementPosition.class,
				intentOf(notification(325).contentIntent)).setup();
		Activity a = controller.get();
		try {
			assertTrue(alarms(4).isEmpty());
			// At incr 0 the bar shows image 0 and the text gives the full 30 seconds of day 1.
			tick(a, 0, R.drawable.barreep0, "Maintenez une position droite pendant 30 secondes");
			// Briefly left and back: the countdown goes on.
			controller.pause();
			idle();
			// With incr set to 16 during the pause, the count resumes from there rather than
			// restarting: 30 - 16 = 14 seconds left, and the bar is on image 5.
			put("incr", 16);
			controller.resume();
			tick(a, 16, R.drawable.barreep5, "Maintenez une position droite pendant 14 secondes");
			// incr 32 is past the 30-second hold, so the finished text shows and the end vibration
			// runs.
			put("incr", 32);
			tick(a, 32, R.drawable.barreep5, a.getString(R.string.TVentrainementPositionFini));
			assertArrayEquals(new long[] {0, 300, 300, 1500}, vibration());
		} finally {
			// Pauses in finally, so the activity is left paused even when an assertion fails.
			controller.pause();
		}
	}
}
