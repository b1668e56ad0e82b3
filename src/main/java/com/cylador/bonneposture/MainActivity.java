package com.cylador.bonneposture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen and launcher. A first launch goes to Disclaimer; once the conditions are accepted it
 * shows the menu and starts TimeService, the background checker.
 */
public class MainActivity extends Activity {

	/**
	 * Last day of the active phase. Past it the passive reminders take over.
	 */
	public static final int JOUR_ACTIVE_PASSIVE = 30;

	SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPref = getSharedPreferences(
				"com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		// Disclaimer stores 1 and opens this screen again.
		if (sharedPref.getInt("CONDITIONSACCEPTEES", 0) != 1) {
			startActivity(new Intent(this, Disclaimer.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);

		// Same trial rule as the daily wake-up: past day 10 only the full version gets reminders.
		if (sharedPref.getInt("Day", 0) <= 10 || sharedPref.getInt("VERSION", 0) == 1) {
			startService(new Intent(this, TimeService.class));
		}
	}

	public void clickbtnPositions(View v) {
		Intent intent = new Intent(this, Positions.class);
		startActivity(intent);
	}

	public void clickbtnExercices(View v) {
		Intent intent = new Intent(this, Exercices.class);
		startActivity(intent);
	}

	public void clickbtnMethode(View v) {
		Intent intent = new Intent(this, Methode.class);
		startActivity(intent);
	}

	public void clickbtnParametres(View v) {
		Intent intent = new Intent(this, Parametres.class);
		startActivity(intent);
	}
}
