/*
 * Shows the disclaimer screen. Its button handler stores CONDITIONSACCEPTEES = 1 in the shared
 * preferences file that AlarmReceiver also reads, then opens MainActivity.
 */
package com.cylador.bonneposture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class Disclaimer extends Activity {
	
	SharedPreferences sharedPref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);
		
		sharedPref = getSharedPreferences(
				"com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
	
	}
	public void clickbtnDisclaimer(View v)	{
		SharedPreferences.Editor editor = sharedPref.edit();  
		editor.putInt("CONDITIONSACCEPTEES", 1);  
		// commit writes at once, so the flag is saved before MainActivity starts.
		editor.commit();

		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		}
}
