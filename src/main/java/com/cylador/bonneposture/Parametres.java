/*
 * Settings screen that stores reminder times and on/off options in the shared preferences file and
 * arms a daily alarm. Five time slots are kept as minutes since midnight under keys INT1 to INT5.
 * A slot button opens a TimePickerFragment carrying the slot number; onTimeSet writes the chosen
 * time, and updateDisplay shows it on that slot's button. Each checkbox writes its 0/1 key as soon
 * as it is clicked. The start button fills any unset slot with a default, schedules the repeating
 * alarm through actualise, marks JustStart and goes to MainActivity.
 */
package com.cylador.bonneposture;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;

import java.util.Calendar;

public class Parametres extends FragmentActivity implements TimePickerFragment.TimePickerDialogListener {
	/**
	 * Slot numbers handed to TimePickerFragment. onTimeSet turns id n into key INTn, and
	 * updateDisplay maps 1 to 4 onto btnINT1 to btnINT4 and 5 onto btnHeureExo.
	 */
	private static final int TIME_PICKER_ID_1 = 1;
	private static final int TIME_PICKER_ID_2 = 2;
	private static final int TIME_PICKER_ID_3 = 3;
	private static final int TIME_PICKER_ID_4 = 4;
	private static final int TIME_PICKER_ID_5 = 5;
	/**
	 * Open flags for the two collapsible panels, where 1 means shown and 0 hidden. The active
	 * panel starts open unless onCreate finds Day past MainActivity.JOUR_ACTIVE_PASSIVE.
	 */
	public int btnParametresActiveOPEN = 1;
	public int btnParametresPassiveOPEN = 0;
	Button btnSTART;
	private CheckBox checkBox2;
	private CheckBox checkBox1;
	private CheckBox checkBoxSound;
	private CheckBox checkBoxVibration;
	private CheckBox checkBoxWeekend;
	/**
	 * Raised to 1 by every time choice and checkbox click, and reset to 0 in onCreate.
	 */
	int quelquechoseachanger;
	SharedPreferences sharedPref;

	//hour:minutes from 00:00
	public void onTimeSet(int id, TimePicker view, int hourOfDay, int minute) {
		// Minutes since midnight. For example, 14:05 becomes 14*60+5 = 845 and is stored under
		// INT3 when id is 3; onCreate splits it back into hour and minute.
		int INT = hourOfDay*60+minute;
		String INTstring = "INT"+id;

		//on enregistre le choix de l'utilisateur pour la fréquence
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(INTstring, INT);
		editor.commit();		
		//on change le texte du bouton pour dire quelle fréquence l'utilisateur a choisi.
		quelquechoseachanger = 1;
		updateDisplay(id, hourOfDay, minute);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_parametres);

		sharedPref = getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		btnSTART = (Button) findViewById(R.id.btnSTART);
		quelquechoseachanger = 0;
		// When JustStart is absent or 0, the button shows the first-run label. clickbtnSTART
		// writes 1 on the first start, so later visits show BtnSTART2.
		if (sharedPref.getInt("JustStart",0)==0) {
			btnSTART.setText(getString(R.string.BtnSTART));
		} else {
			btnSTART.setText(getString(R.string.BtnSTART2));
		}
		for (int i = 1; i < 6; i++) {
			String INTstr = "INT"+i;
			// -1 marks an unset slot, whose button keeps its layout text. For a stored 845, hour =
			// 845/60 = 14 and minute = 845-840 = 5, shown as 14:05.
			if (sharedPref.getInt(INTstr,-1)!=-1) {
				int hour = sharedPref.getInt(INTstr,0)/60;
				int minute = sharedPref.getInt(INTstr,0)-hour*60;
				updateDisplay(i, hour, minute);
			}
			
		}
		// Past the day threshold, the passive panel is shown and the active one hidden. Both flags
		// are updated so the toggle handlers start from what is visible.
		if (sharedPref.getInt("Day",0)>MainActivity.JOUR_ACTIVE_PASSIVE) {
	    	findViewById(R.id.LayoutPassive).setVisibility(View.VISIBLE);
	    	btnParametresPassiveOPEN = 1;
	    	findViewById(R.id.LayoutActive).setVisibility(View.GONE);
	    	btnParametresActiveOPEN = 0;
	    }
		
		// ajout d'un listener sur les checkBox
		addCheckBox2Listener();
		addCheckBox1Listener();
		addCheckBoxSoundListener();
		addCheckBoxVibrationListener();
		addCheckBoxWeekendListener();

	}

	private void addCheckBox2Listener() {
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		// A missing key counts as checked here (default 1), as it does for VIBRATION and
		// ACTIVERWEEKEND. ExoPassive and SOUND default to unchecked.
		if (sharedPref.getInt("PassiveNotification",1)==1) {
			checkBox2.setChecked(true);
		} else {
			checkBox2.setChecked(false);
		}
		checkBox2.setOnClickListener(new View.OnClickListener() {
			// A separate handle opened with the same file name, so clicks write to the same store
			// the activity reads.
			SharedPreferences sharedPref = getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
			public void onClick(View v) {
				quelquechoseachanger = 1;
				if (((CheckBox) v).isChecked()) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("PassiveNotification", 1);
					editor.commit();
				} else {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("PassiveNotification", 0);
					editor.commit();
				}
			}
		});
	}
	private void addCheckBox1Listener() {
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		if (sharedPref.getInt("ExoPassive",0)==1) {
			checkBox1.setChecked(true);
		} else {
			checkBox1.setChecked(false);
		}
		checkBox1.setOnClickListener(new View.OnClickListener() {
			SharedPreferences sharedPref = getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
			public void onClick(View v) {
				quelquechoseachanger = 1;
				if (((CheckBox) v).isChecked()) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("ExoPassive", 1);
					editor.commit();
				} else {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("ExoPassive", 0);
					editor.commit();
				}
			}
		});
	}

	private void addCheckBoxSoundListener() {
		checkBoxSound = (CheckBox) findViewById(R.id.checkBoxSound);
		if (sharedPref.getInt("SOUND",0)==1) {
			checkBoxSound.setChecked(true);
		} else {
			checkBoxSound.setChecked(false);
		}
		checkBoxSound.setOnClickListener(new View.OnClickListener() {
			SharedPreferences sharedPref = getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

			public void onClick(View v) {
				quelquechoseachanger = 1;
				if (((CheckBox) v).isChecked()) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("SOUND", 1);
					editor.commit();
				} else {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("SOUND", 0);
					editor.commit();
				}
			}
		});
	}
	private void addCheckBoxVibrationListener() {
		checkBoxVibration = (CheckBox) findViewById(R.id.checkBoxVibration);
		if (sharedPref.getInt("VIBRATION",1)==1) {
			checkBoxVibration.setChecked(true);
		} else {
			checkBoxVibration.setChecked(false);
		}
		checkBoxVibration.setOnClickListener(new View.OnClickListener() {
			SharedPreferences sharedPref = getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

			public void onClick(View v) {
				quelquechoseachanger = 1;
				if (((CheckBox) v).isChecked()) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("VIBRATION", 1);
					editor.commit();
				} else {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("VIBRATION", 0);
					editor.commit();
				}
			}
		});
	}
	private void addCheckBoxWeekendListener() {
		checkBoxWeekend = (CheckBox) findViewById(R.id.checkBoxWeekend);
		if (sharedPref.getInt("ACTIVERWEEKEND",1)==1) {
			checkBoxWeekend.setChecked(true);
		} else {
			checkBoxWeekend.setChecked(false);
		}
		checkBoxWeekend.setOnClickListener(new View.OnClickListener() {
			SharedPreferences sharedPref = getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

			public void onClick(View v) {
				quelquechoseachanger = 1;
				if (((CheckBox) v).isChecked()) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("ACTIVERWEEKEND", 1);
					editor.commit();
				} else {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("ACTIVERWEEKEND", 0);
					editor.commit();
				}
			}
		});
	}

	public void clickbtnMain(View V) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	public void clickbtnParametresActive(View V) 
	{
		// Opening the active panel always hides the passive one. Closing it leaves the passive
		// panel as it was, so both panels can be closed at once.
		if (btnParametresActiveOPEN == 0) {
	    	findViewById(R.id.LayoutActive).setVisibility(View.VISIBLE);
	    	btnParametresActiveOPEN = 1;
	    	findViewById(R.id.LayoutPassive).setVisibility(View.GONE);
	    	btnParametresPassiveOPEN = 0;		
		} else {
			findViewById(R.id.LayoutActive).setVisibility(View.GONE);
	    	btnParametresActiveOPEN = 0;
		}
	}
	public void clickbtnParametresPassive(View V) 
	{
		// Mirrors clickbtnParametresActive: opening the passive panel hides the active one, and
		// closing it touches only itself.
		if (btnParametresPassiveOPEN == 0) {
	    	findViewById(R.id.LayoutPassive).setVisibility(View.VISIBLE);
	    	btnParametresPassiveOPEN = 1;
	    	findViewById(R.id.LayoutActive).setVisibility(View.GONE);
	    	btnParametresActiveOPEN = 0;		
		} else {
	    	findViewById(R.id.LayoutPassive).setVisibility(View.GONE);
	    	btnParametresPassiveOPEN = 0;
		}
	}

	public void clickbtnINT1(View V) {
		// All five dialogs share the tag "timePicker". The slot number travels in the fragment so
		// that the onTimeSet callback knows which key and button to update.
		DialogFragment newFragment = TimePickerFragment.newInstance(TIME_PICKER_ID_1);
		newFragment.show(getSupportFragmentManager(), "timePicker");
	}	
	public void clickbtnINT2(View V) {
		DialogFragment newFragment = TimePickerFragment.newInstance(TIME_PICKER_ID_2);
		newFragment.show(getSupportFragmentManager(), "timePicker");
	}	
	public void clickbtnINT3(View V) {
		DialogFragment newFragment = TimePickerFragment.newInstance(TIME_PICKER_ID_3);
		newFragment.show(getSupportFragmentManager(), "timePicker");
	}
	public void clickbtnINT4(View V) {
		DialogFragment newFragment = TimePickerFragment.newInstance(TIME_PICKER_ID_4);
		newFragment.show(getSupportFragmentManager(), "timePicker");
	}
	public void clickbtnHeureExo(View V) {
		DialogFragment newFragment = TimePickerFragment.newInstance(TIME_PICKER_ID_5);
		newFragment.show(getSupportFragmentManager(), "timePicker");
	}
	public void clickbtnSTART(View V) {
		//si les INT ne sont pas définis, on les remplit
		if (sharedPref.getInt("INT1",-1)==-1) {
			SharedPreferences.Editor editor1 = sharedPref.edit();
			editor1.putInt("INT1",9*60);//9h
			editor1.commit();		
		}
		if (sharedPref.getInt("INT2",-1)==-1) {
			SharedPreferences.Editor editor1 = sharedPref.edit();
			editor1.putInt("INT2",12*60);//12h
			editor1.commit();		
		}
		if (sharedPref.getInt("INT3",-1)==-1) {
			SharedPreferences.Editor editor1 = sharedPref.edit();
			editor1.putInt("INT3",14*60);//14h
			editor1.commit();		
		}
		if (sharedPref.getInt("INT4",-1)==-1) {
			SharedPreferences.Editor editor1 = sharedPref.edit();
			editor1.putInt("INT4",18*60);//18h
			editor1.commit();		
		}
		if (sharedPref.getInt("INT5",-1)==-1) {
			SharedPreferences.Editor editor1 = sharedPref.edit();
			editor1.putInt("INT5",21*60+30);//21h30
			editor1.commit();		
		}
		// Runs after the defaults, so all five slots hold values by the time the alarm is armed.
		actualise();//schedule the daily alarm
		// Written only when the key is missing, so an existing JustStart value is left as it is.
		if (sharedPref.getInt("JustStart",-1)==-1) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("JustStart",1);
			editor.commit();
		}
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);		
	}
	public void clickbtnParametresAvances(View V) {
		Intent intent = new Intent(this, ParametresAvances.class);
		startActivity(intent);				
	}
	
	
	public void actualise () {
		// Enable Boot Receiver
		ComponentName receiver = new ComponentName(this, SampleBootReceiver.class);
		// Turns SampleBootReceiver on so it can receive broadcasts; DONT_KILL_APP keeps the
		// running app alive while the setting changes.
		PackageManager pm = getPackageManager();
		pm.setComponentEnabledSetting(receiver,
		        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
		        PackageManager.DONT_KILL_APP);
		// repeating alarm every day, starting at 00:00
		AlarmManager mgrAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);		
		Intent intentA = new Intent(this, AlarmReceiver.class);
		intentA.putExtra("IDA", 0);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
		// setRepeating replaces the earlier alarm rather than adding a second one.
		PendingIntent alarmIntentA0 = PendingIntent.getBroadcast(this, 0, intentA, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds keep their current values, so the trigger falls a few seconds
        // after today's midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
    	// Midnight today is normally already past, so the first delivery comes at once and then
    	// repeats every 24 h.
    	mgrAlarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntentA0);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("START",1);//Alarm started
		editor.commit();
	}	
	
    private void updateDisplay(int timeSlot, int hourOfDay, int minute) {
    	Button changeINT;
    	// Any slot other than 1 to 4, including 5, falls through to btnHeureExo.
    	switch (timeSlot) {
    	case 1 : changeINT = (Button) findViewById(R.id.btnINT1);
    		break;
     	case 2 : changeINT = (Button) findViewById(R.id.btnINT2);
    		break;
     	case 3 : changeINT = (Button) findViewById(R.id.btnINT3);
    		break;
     	case 4 : changeINT = (Button) findViewById(R.id.btnINT4);
    		break;
    	default : changeINT = (Button) findViewById(R.id.btnHeureExo);
    	}
        changeINT.setText(
                new StringBuilder()
                        .append(pad(hourOfDay)).append(":")
                        .append(pad(minute)));
    }
	private static String pad(int c) {
	        // Zero-pads to two digits: 7 gives "07", and 12 stays "12".
	        return (c >= 10)? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
}
