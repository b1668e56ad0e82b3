package com.cylador.bonneposture;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's preferences, its clock, and what it scheduled, posted or started. */
final class TestSupport {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
	}

	static void put(Object... keysAndValues) {
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			editor.putInt((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
		}
		editor.commit();
	}

	static int get(String key) {
		return prefs().getInt(key, Integer.MIN_VALUE);
	}

	/**
	 * Moves the default time zone so that Calendar.getInstance() reads this day of the current
	 * week, at this hour and minute and one second. The minute then holds for the test's length.
	 */
	static void clock(int dayOfWeek, int hour, int minute) {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Calendar now = Calendar.getInstance();
		Calendar wanted = (Calendar) now.clone();
		wanted.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		wanted.set(Calendar.HOUR_OF_DAY, hour);
		wanted.set(Calendar.MINUTE, minute);
		wanted.set(Calendar.SECOND, 1);
		TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - now.getTimeInMillis()), "Test"));
	}

	/** Minutes since midnight of a time in milliseconds, on the tests' clock. */
	static int minuteOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main thread run what other threads post until done holds, for at most 5 s. */
	static void await(BooleanSupplier done) {
		try {
			for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
				Thread.sleep(20);
				idle();
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Delivers an alarm's broadcast, as AlarmManager does at its time. */
	static void fire(Intent intent) {
		context().sendBroadcast(intent);
		idle();
	}

	static void fire(int ida) {
		fire(new Intent(context(), AlarmReceiver.class).putExtra("IDA", ida));
	}

	/** The scheduled alarms that reach AlarmReceiver with this IDA. */
	static List<ScheduledAlarm> alarms(int ida) {
		AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> found = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (intentOf(alarm.operation).getIntExtra("IDA", -1) == ida) {
				found.add(alarm);
			}
		}
		return found;
	}

	/** The intent a PendingIntent starts, the last one of a back stack. */
	static Intent intentOf(PendingIntent pi) {
		Intent[] intents = shadowOf(pi).getSavedIntents();
		return intents[intents.length - 1];
	}

	/** The class name of the component a PendingIntent starts. */
	static String target(PendingIntent pi) {
		return intentOf(pi).getComponent().getClassName();
	}

	static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	static long[] vibration() {
		return shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
	}

	static Class<?> nextStarted() {
		Intent next = shadowOf((android.app.Application) context()).getNextStartedActivity();
		assertNotNull("no activity started", next);
		try {
			return Class.forName(next.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the view that shows this text, as the user does. */
	static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		view.performClick();
		idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
