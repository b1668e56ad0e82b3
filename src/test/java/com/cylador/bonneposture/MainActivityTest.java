/*
 * Checks MainActivity's gate and its menu. Without CONDITIONSACCEPTEES it hands over to Disclaimer
 * and finishes; accepting there stores the flag and reopens the menu, which then starts
 * TimeService. The menu test opens the four screens by their button labels and checks that each
 * one's Accueil button leads back. The last test covers the trial rule: past day 10, TimeService
 * starts only when VERSION is 1.
 */
package com.cylador.bonneposture;

import static com.cylador.bonneposture.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Intent startedService() {
		// Takes the next service start recorded for the application and consumes it, so each check
		// sees only the starts made since the previous one; it is null when none is left.
		return shadowOf((Application) context()).getNextStartedService();
	}

	@Test
	public void firstLaunchOpensDisclaimerThenTheMenuAndTimeService() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Disclaimer.class, nextStarted());
		assertTrue(main.isFinishing());
		// The gate returns before startService, so no service start is recorded.
		assertNull(startedService());

		Activity disclaimer = Robolectric.buildActivity(Disclaimer.class).setup().get();
		click(disclaimer, "J'accepte les conditions");
		assertEquals(1, get("CONDITIONSACCEPTEES"));
		assertEquals(MainActivity.class, nextStarted());

		// Once the flag is stored, a fresh MainActivity stays open and starts TimeService.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(main.isFinishing());
		assertEquals(TimeService.class.getName(), startedService().getComponent().getClassName());
	}

	@Test
	public void menuOpensTheFourScreensWhoseHomeButtonsLeadBack() {
		put("CONDITIONSACCEPTEES", 1);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Object[][] screens = {{"Positions", Positions.class}, {"Exercices", Exercices.class},
				{"Méthode", Methode.class}, {"Paramètres", Parametres.class}};
		for (Object[] screen : screens) {
			click(main, (String) screen[0]);
			assertEquals(screen[1], nextStarted());
			@SuppressWarnings("unchecked")
			Activity opened = Robolectric.buildActivity((Class<Activity>) screen[1]).setup().get();
			click(opened, "Accueil");
			assertEquals(MainActivity.class, nextStarted());
		}
	}

	@Test
	public void pastTheTrialTimeServiceStartsOnlyForTheFullVersion() {
		put("CONDITIONSACCEPTEES", 1, "Day", 11);
		// Day 11 is past the 10-day trial, so with VERSION unset no service starts.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(startedService());

		put("VERSION", 1);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(TimeService.class.getName(), startedService().getComponent().getClassName());
	}
}
