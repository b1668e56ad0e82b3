/*
 * Advanced settings screen whose seek bars write snooze time, iteration level, exercise duration
 * level and a Day value to the shared preferences file as they move. Each bar is set from its
 * saved value before its listener is attached, so opening the screen alone writes nothing. Every
 * later change raises quelquechoseachanger. onPause then re-arms the daily alarm through
 * actualise, but only if the time slots are stored and JustStart equals 2.
 */
package com.cylador.bonneposture;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class ParametresAvances extends Activity {
	
	private SeekBar SBTEST;
	private SeekBar seekBarEXODUR;
	private SeekBar seekBarIteration;
	private SeekBar seekBarSnooze;
	private TextView TVsnooze;
	SharedPreferences sharedPref;
	int quelquechoseachanger;
	//on enregistre le choix de l'utilisateur dans les preferences et on reprogramme l'alarme quand l'activité passe en pause (onPause)
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parametres_avances);
		sharedPref = getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		quelquechoseachanger = 0;
		
		addSeekBarEXODURListener();
		addSeekBarIterationListener();
		TVsnooze = (TextView) findViewById(R.id.TVsnooze);
	    // Shows 15 minutes when SnoozeTime has never been saved.
	    TVsnooze.setText(getString(R.string.TVactive7)+sharedPref.getInt("SnoozeTime",15)+" "+getString(R.string.minutes));		
		addSeekBarSnoozeListener();
		addSBTESTListener();
		
	}
	private void addSBTESTListener() {
		SBTEST = (SeekBar) findViewById(R.id.SBTEST);
		SBTEST.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Day is written on every move, so it changes while dragging. The debug label
			// refreshes only when the drag ends, and shows 500 if the key is absent.
			int progressChanged = 1;
			TextView TVTEST = (TextView) findViewById(R.id.TVTEST);
			SharedPreferences sharedPref = getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				quelquechoseachanger = 1;
				progressChanged = progress;
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("Day", progressChanged);
				editor.commit();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				TVTEST.setText(" DEBUG : jour = " +sharedPref.getInt("Day",500));
			}
		});
	}
	
	private void addSeekBarSnoozeListener() {
		//le seekBar Snooze règle le temps de snooze.
		seekBarSnooze = (SeekBar) findViewById(R.id.seekBarSnooze);
		int setProgressInt = sharedPref.getInt("SnoozeTime",15);
		// The bar moves in 5-minute steps, so 15 gives position 3. The 2-minute minimum gives 2/5
		// = 0, which the listener maps back to 2.
		seekBarSnooze.setProgress(setProgressInt/5);  
		seekBarSnooze.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progressChanged = 3;
			SharedPreferences sharedPref = getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				quelquechoseachanger = 1;
				// Position 0 stores 2 minutes rather than 0; position 3 stores 15.
				if (progress==0) {
					progressChanged = 2; //minimum value is two minutes
				} else {
					progressChanged = progress*5;
				}
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("SnoozeTime", progressChanged);
				editor.commit();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			    TVsnooze.setText(getString(R.string.TVactive7)+sharedPref.getInt("SnoozeTime",15)+" "+getString(R.string.minutes));
			}
		});
	}
	private void addSeekBarIterationListener() {
		//le seekBarIteration règle le nombre d'itérations.
		seekBarIteration = (SeekBar) findViewById(R.id.seekBarIteration);
		int setProgressInt = sharedPref.getInt("Level_Iteration",2);
		// The bar position equals the stored level, which defaults to 2.
		seekBarIteration.setProgress(setProgressInt);  
		seekBarIteration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int Level_Iteration = 2;
			SharedPreferences sharedPref = getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				quelquechoseachanger = 1;
				Level_Iteration = progress;
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("Level_Iteration", Level_Iteration);
				editor.commit();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				Toast.makeText(ParametresAvances.this, String.valueOf(Level_Iteration),
						Toast.LENGTH_SHORT).show();
			}
		});
	}	
	
	private void addSeekBarEXODURListener() {
		seekBarEXODUR = (SeekBar) findViewById(R.id.seekBarEXODUR);
		int Level_EXODUR = sharedPref.getInt("Level_EXODUR",6);
		int setProgressInt;
		// Inverse of the listener's mapping: levels 1 to 6 sit at positions 0 to 5, and larger
		// levels at level/6+4, so 12 goes to 6 and 18 to 7.
		if (Level_EXODUR<=6) {
			setProgressInt = Level_EXODUR-1;
		} else {
			setProgressInt = Level_EXODUR/6+4;
		}
		seekBarEXODUR.setProgress(setProgressInt);  
		seekBarEXODUR.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progressChanged = 0;
			int Level_EXODUR = 6;
			SharedPreferences sharedPref = getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				quelquechoseachanger = 1;
				progressChanged = progress;
				// Positions 0 to 5 give levels 1 to 6; beyond that, levels rise in steps of 6, so
				// position 6 gives 12 and position 7 gives 18.
				if (progressChanged<=5) {
					Level_EXODUR = progressChanged+1;
				} else {
					Level_EXODUR = (progressChanged-4)*6;
				}
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("Level_EXODUR", Level_EXODUR);
				editor.commit();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Shows the bar position, not the stored level.
				Toast.makeText(ParametresAvances.this, String.valueOf(progressChanged),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onPause (){
		// An unset slot reads as -100000. With stored minutes of at most 1439 each, one missing
		// slot drives the sum below zero, so actualise runs only when all five exist and at least
		// one is above 0.
		if (quelquechoseachanger == 1 && sharedPref.getInt("INT1",-100000)+sharedPref.getInt("INT2",-100000)+sharedPref.getInt("INT3",-100000)+sharedPref.getInt("INT4",-100000)+sharedPref.getInt("INT5",-100000)>0 && sharedPref.getInt("JustStart",0)==2 ) {
		//on reprogramme l'alarme.
		actualise();
		}
		super.onPause();
	}	
	
	/**
	 * Repeats Parametres.actualise: it enables SampleBootReceiver, arms the midnight repeating
	 * alarm under request code 0, replacing any alarm already set with that PendingIntent, and
	 * stores START=1.
	 */
	public void actualise () {
		// Enable Boot Receiver
		ComponentName receiver = new ComponentName(this, SampleBootReceiver.class);
		PackageManager pm = getPackageManager();
		pm.setComponentEnabledSetting(receiver,
		        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
		        PackageManager.DONT_KILL_APP);
		// repeating alarm every day, starting at 00:00
		AlarmManager mgrAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);		
		Intent intentA = new Intent(this, AlarmReceiver.class);
		intentA.putExtra("IDA", 0);
		PendingIntent alarmIntentA0 = PendingIntent.getBroadcast(this, 0, intentA, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
    	// Today's midnight has normally passed, so the first delivery comes at once and then
    	// repeats every 24 h.
    	mgrAlarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntentA0);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("START",1);//Alarm started
		editor.commit();
	}	
	
	/**
	 * Opens MainActivity. Values are already saved as the bars move, and onPause re-arms the alarm
	 * when this screen is left.
	 */
	public void clickbtnSnoozeTime(View V) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);			
	}

	/**
	 * Returns to the Parametres screen.
	 */
	public void clickbtnMain(View V) {
		Intent intent = new Intent(this, Parametres.class);
		startActivity(intent);		
	}
}
