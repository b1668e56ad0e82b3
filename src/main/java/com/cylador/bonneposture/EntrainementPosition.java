/*
 * Runs a timed posture-training session: on creation it cancels a pending AlarmReceiver broadcast,
 * resets the stored counters and starts a Timer that ticks every two seconds. Each tick is posted
 * to the main thread, where it reads the day and level from shared preferences to get the session
 * length. It then updates a ten-step progress bar and the remaining-time text, and on the first
 * tick past the end it shows the finished text, vibrates once and lets the screen sleep. Elapsed
 * seconds (incr) and the done flag (inter) live only in shared preferences, so a timer recreated
 * in onResume carries on from the paused count.
 */
package com.cylador.bonneposture;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class EntrainementPosition extends Activity {
	
	TextView  TVentrainementPosition;
	SharedPreferences sharedPref;
	LinearLayout layoutAvancementEP;
	Button btnStartExo;
	
	// duree d'exo par jour, en secondes
	public final int[] DAYEXODUR = {30, 30, 45, 60, 60, 60, 75, 75, 90, 110, 110, 120, 140, 145, 155, 160, 150, 175, 190, 210, 
			230, 240, 250, 300, 360, 360, 390, 400, 410, 480};


	public static final long NOTIFY_INTERVAL = 2000; // 2 seconds
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrainement_position);
		
		sharedPref = this.getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
	
		// stop else alarm
		AlarmManager mgrAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		// cancel only removes an alarm whose PendingIntent matches this one, so the request code
		// 102 and the AlarmReceiver target must match the ones the alarm was scheduled with.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mgrAlarm.cancel(alarmIntent);
		

		this.layoutAvancementEP = (LinearLayout)findViewById(R.id.layoutAvancementEP);
		this.TVentrainementPosition = (TextView) findViewById (R.id.TVentrainementPosition);
		// remise a zero des variable de SP
		SharedPreferences.Editor editor = sharedPref.edit();
		// Zeroing incr restarts the session on every creation, and inter 0 arms the one-time
		// end-of-session vibration.
		editor.putInt("incr", 0);
		editor.putInt("inter", 0);
		editor.commit();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// On a fresh instance mTimer is still null, so a new Timer is created; onResume, which
		// runs after onCreate, then finds it non-null and does not start a second one.
		if (this.mTimer!=null)
			this.mTimer.cancel();
		else				
            // recreate new
			this.mTimer = new Timer();
		this.mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);



    }

	public void clickbtnMain(View vue){
		Intent intent = new Intent(EntrainementPosition.this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * Holds no progress of its own: each tick reloads incr and inter from preferences, because
	 * onResume builds a new task instance after every pause.
	 */
	class TimeDisplayTimerTask extends TimerTask {
		
		SharedPreferences sharedPref;
		int incr;
		int inter;
		
		@Override
		public void run() {
			// execution sur le thread principal
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					
					sharedPref = getApplicationContext().getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
					// Day indexes DAYEXODUR as Day-1, so it must be 1 to 30 to stay inside the
					// 30-entry array.
					int Day = sharedPref.getInt("Day", 1);

					// DAYEXODUR[Day-1] -> temps minimum de phase active d'aujourd'hui
					// on multiplie le temps d'entrainement par le niveau de difficulte (Level_EXODUR/6)
					int DAYEXODURInt = DAYEXODUR[Day-1] * sharedPref.getInt("Level_EXODUR", 6)/6;
					incr=sharedPref.getInt("incr", 0);
					inter = sharedPref.getInt("inter", 1);


					// incr only takes even values, so the +1 lets the last tick reach a full bar
					// on odd lengths: with 45 s, incr 46 passes (46 <= 46) and gives 460/45 = 10,
					// and incr 48 then goes to the finished branch.
					if(incr <= DAYEXODURInt+1){
						// choix de la barre de progression selon l'avancement (0 a 10)
						switch (10*incr/DAYEXODURInt){
	
						case 0: layoutAvancementEP.setBackgroundResource(R.drawable.barreep0);
						break;
						case 1: layoutAvancementEP.setBackgroundResource(R.drawable.barreep1);
						break;
						case 2: layoutAvancementEP.setBackgroundResource(R.drawable.barreep2);
						break;
						case 3: layoutAvancementEP.setBackgroundResource(R.drawable.barreep3);
						break;
						case 4: layoutAvancementEP.setBackgroundResource(R.drawable.barreep4);
						break;
						case 5: layoutAvancementEP.setBackgroundResource(R.drawable.barreep5);
						break;
						case 6: layoutAvancementEP.setBackgroundResource(R.drawable.barreep6);
						break;
						case 7: layoutAvancementEP.setBackgroundResource(R.drawable.barreep7);
						break;
						case 8: layoutAvancementEP.setBackgroundResource(R.drawable.barreep8);
						break;
						case 9: layoutAvancementEP.setBackgroundResource(R.drawable.barreep9);
						break;
						default: layoutAvancementEP.setBackgroundResource(R.drawable.barreep10);
						break;
						}
						
						if(incr<DAYEXODURInt){
							
						// For 135 s left this gives 2 minutes and 15 seconds; the plural unit is
						// used above one minute, the singular at exactly one, and seconds alone
						// below a minute.
						int tempsrestant = DAYEXODURInt-incr;
						int minutesrestantes = tempsrestant / 60;
						int secondesrestantes = tempsrestant - (minutesrestantes*60);
						String TVtempsrestant;
						if(minutesrestantes>1)
							TVtempsrestant = getString(R.string.entrainement_text)+" "+minutesrestantes+" "+getString(R.string.minutes)+" "+secondesrestantes;
						else
							if(minutesrestantes == 0)
								TVtempsrestant = getString(R.string.entrainement_text)+" "+secondesrestantes+" "+getString(R.string.secondes);
							else 
						TVtempsrestant = getString(R.string.entrainement_text)+" "+minutesrestantes+" "+getString(R.string.minute)+" "+secondesrestantes;

						TVentrainementPosition.setText(TVtempsrestant);
						
						}
					}else{ /* (si l'entrainement est fini) */
						// inter is saved as 1 right after, so the vibration and text change happen
						// once even though the timer keeps ticking.
						if(inter == 0){ /* (première fois) */
							inter=1;
							
							TVentrainementPosition.setText(getString(R.string.TVentrainementPositionFini));
							// vibration satisfaisante pour l'entrainement
							Vibrator viby = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						    long[] pattern = {0,300,300,1500};
						    // Waits 0 ms, vibrates 300 ms, pauses 300 ms, vibrates 1500 ms; -1
						    // means the pattern is not repeated.
						    viby.vibrate(pattern, -1);
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							
						}
						
					}
					// Adding 2 per tick matches the 2000 ms interval, so incr counts elapsed
					// seconds.
					incr = incr+2;
					
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("incr", incr);
					editor.putInt("inter", inter);
					editor.commit();
				}
			});
		}
	}
	
    /**
     * Created with the activity on the main thread, so runnables posted from the Timer thread can
     * safely touch the views.
     */
    private Handler mHandler = new Handler();   // handler for thread

    public IBinder onBind(Intent arg0)
    {
       return null;
    }
    
    @Override
    protected void onPause() {
        // Cancelling and nulling the timer stops ticks while the activity is not in the
        // foreground, so incr does not advance then, and it lets onResume start a new one.
        mTimer.cancel();
        mTimer = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a pause, the ticks go on from the saved incr.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
        }
    }
    
    private Timer mTimer = null;    // timer handling


}
