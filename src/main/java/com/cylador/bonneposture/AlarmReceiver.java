/*
 * Schedules and handles the app's posture alarms: each broadcast carries an "IDA" code that
 * onReceive uses to pick a handler, and every handler reads its settings from one
 * shared-preferences file. The daily wake-up (code 0) advances a day counter and then sets alarms
 * for that day. In the active phase it sets one alarm per reminder plus an exercise-time alarm; in
 * the passive phase it sets one repeating alarm. Each reminder (code 1) posts a notification and
 * sets a follow-up alarm (code 4) that fires when the exercise duration has run out. Times are
 * kept as minutes since midnight, and the day counter indexes two 30-entry tables that hold
 * reminder counts and durations in seconds.
 */
package com.cylador.bonneposture;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver{
/**
 * Set from the incoming intent on each onReceive; numExo is read later by envoiNotification, so it
 * must be filled in before that call.
 */
public int instantAlarme,numExo,ID;

/**
 * Assigned at the start of every onReceive; all the handler methods read it, so none of them may
 * be called before onReceive has set it.
 */
SharedPreferences sharedPref;
//CE TABLEAU DECRIT LA PROGRESSION DU NOMBRE D'ITERATION PAR JOUR
public final int[] NombreIteration= new int[]  
		{4, 5, 4,	3,	4,	4,	3,	4,	4,	4,	//10 JOURS 
		 5,	5,	5,	5,	5,	5,	6,	5,	5,	6,	//20 JOURS
		 6,	6,	6,	7,	6,	7,	7,	7,	7,	8};//30 JOURS 
//CE TABLEAU DECRIT LA PROGRESSION DE LA DUREE EXODUR PAR JOUR
public final int[] DAYEXODUR = new int[]{30,30,45,60,60,60,75,75,90,110                                                      
		,110,120,140,145,155,160,150,175,190,210
		,230,240,250,300,360,360,390,400,410,480};

@Override
	public void onReceive(Context context, Intent intent) {
	
		sharedPref = context.getSharedPreferences(
				"com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		// A missing "IDA" extra yields -1, which lands in the default branch and only shows an
		// error toast.
		ID=intent.getIntExtra("IDA", -1);
		switch(ID){
			case 0:
				/* **********************************REVEIL QUOTIDIEN **************************************************************/
				initialisationJour(context);
				break;
			case 1:
				numExo=intent.getIntExtra("numExo", 0);
				// The default 2000 is above any minute of the day (at most 1439), so a reminder
				// without this extra is never treated as late.
				instantAlarme=intent.getIntExtra("instantAlarme", 2000);   	
				envoiNotification(context,instantAlarme);
				break;
			case 2:
				heureExo(context);
				break;
			case 3:
				phasePassive(context);
				break;
			case 4:
				envoiNotification2(context);
				break;
			case 5:
				envoiNotificationAchetez(context);
				break;
			default:
				Toast toast = Toast.makeText(context, "Erreur avec ID alarm", Toast.LENGTH_LONG);
				toast.show();	
				break;
		}
		
	}
	
	public void phasePassive(Context context){//vérifie que l'on est bien dans la plage passive et envoie une notification de rappel
		Calendar cal = Calendar.getInstance();
		int hourInTheDay= cal.get(Calendar.HOUR_OF_DAY);
		int minOfTheHour=cal.get(Calendar.MINUTE);
		// Minutes since midnight, the same unit as the INT1 to INT5 settings; for example 14:30
		// gives 14*60+30 = 870.
		int MinCount=minOfTheHour+hourInTheDay*60;
		// Both windows include their end minutes. The repeating passive alarm fires around the
		// clock, and this test limits the reminder to the configured windows. With no settings
		// stored, every bound defaults to 0, so only 00:00 would pass.
		if((MinCount >= sharedPref.getInt("INT1", 0) && MinCount <= sharedPref.getInt("INT2", 0))||
				((MinCount >= sharedPref.getInt("INT3", 0) && MinCount <= sharedPref.getInt("INT4", 0)))){
		
			if ( sharedPref.getInt("VIBRATION", 1) == 1 ) {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				//On lance la vibration
				long[] vibrationPattern  = {0, 300, 300, 1500};
				//4 : 0 de delay initial, 300 vibration(ms), 300 d'inactivité, 1500 vibration
				int indexInPatternToRepeat = -1; //-1 - don't repeat
				v.vibrate(vibrationPattern , indexInPatternToRepeat);
		
			}
			if ( sharedPref.getInt("SOUND", 0) == 1 ) {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(context, notification);
				r.play();
			}
			if ( sharedPref.getInt("PassiveNotification", 1) == 1 ){
				NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
				notiStyle.setBigContentTitle(context.getString(R.string.rappelTitre));
				notiStyle.setSummaryText(context.getString(R.string.rappelText));
				notiStyle.bigPicture(BitmapFactory.decodeResource(context.getResources(),  R.drawable.iconenotification));

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),  R.drawable.iconenotification))
				.setContentTitle(context.getString(R.string.rappelTitre))
				.setContentText(context.getString(R.string.rappelText))
				.setPriority(NotificationCompat.PRIORITY_MAX)
			    .setAutoCancel(true)
				.setStyle(notiStyle);

			// Creates an Intent.
				Intent resultIntent = new Intent(context, MainActivity.class);
  
			// Creates a PendingIntent      
				PendingIntent resultPendingIntent;
				// The back-stack PendingIntent is built only from Jelly Bean on, matching the
				// helper's @TargetApi; older systems get a plain activity PendingIntent with no
				// parent stack.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					resultPendingIntent = pendingIntentPileExercices(context, resultIntent);
				}
				else
				{
					resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// A fixed id, so a new passive reminder replaces the previous one if it is still
				// shown instead of stacking up.
				int mId = 330 ;
				mNotificationManager.notify(mId, mBuilder.build());
			}
		}
	}
	
	public void heureExo(Context context) {
		Calendar cal = Calendar.getInstance();
		int hourInTheDay= cal.get(Calendar.HOUR_OF_DAY);
		int minOfTheHour=cal.get(Calendar.MINUTE);
		int MinCount=minOfTheHour+hourInTheDay*60;
		// Drops the exercise alarm when it arrives 10 or more minutes after the INT5 time; for
		// example INT5=1080 (18:00) is accepted only until 18:09. AlarmManager fires an alarm set
		// for a past time at once, and this test keeps such a late alarm silent.
		if (MinCount < sharedPref.getInt("INT5", 2000)+10 ){
			//CHOIX MESSAGE MOTIVATION ALEATOIRE
			double numMessage= Math.random()*5+1;
			String randMess;  
			switch ((int) numMessage){
				case 1:
					randMess=context.getString(R.string.MessageExo1);
					break;
				case 2:
					randMess=context.getString(R.string.MessageExo2);
					break;
				case 3:
					randMess=context.getString(R.string.MessageExo3);
					break;
				case 4:
					randMess=context.getString(R.string.MessageExo4);
					break;
				default :
					randMess=context.getString(R.string.MessageExo5);
					break;	
			}
			//SNOOZE 
			Intent snoozeIntent = new Intent(context, ServiceHeureExo.class);
			// The snooze action starts ServiceHeureExo instead of opening a screen.
			PendingIntent piSnooze = PendingIntent.getService(context, 0, snoozeIntent, 0);
		
			String mContentText= context.getString(R.string.exoquotidiens_text3);
			String mContentTextBig= randMess+" "+context.getString(R.string.exoquotidiens_text)+" "+sharedPref.getInt("SnoozeTime", 15)+context.getString(R.string.exoquotidiens_text2);
			Uri soundUri = null;
			if (sharedPref.getInt("SOUND", 0) == 1) {
				soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(context.getString(R.string.exoquotidiens_title))
			.setContentText(mContentText)
			.setPriority(NotificationCompat.PRIORITY_MAX)
		    .setAutoCancel(true)
			.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(mContentTextBig))
				.addAction (R.drawable.ic_stat_snooze, context.getString(R.string.snooze),piSnooze);
  			if (sharedPref.getInt("SOUND", 0) == 1) {
				mBuilder.setSound(soundUri);
			}
		// Creates an Intent.
			Intent resultIntent = new Intent(context, Exercices.class);
  
		// Creates a PendingIntent      
			PendingIntent resultPendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				resultPendingIntent = pendingIntentPileExercices(context, resultIntent);
			}
			else
			{
				resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 326 differs from the reminder (325) and passive (330) ids, so the exercise
			// notification can stay next to them.
			int mId = 326;
			mNotificationManager.notify(mId, mBuilder.build());
			if ( sharedPref.getInt("VIBRATION", 1) == 1 ) {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				//On lance la vibration
				long[] vibrationPattern  = {0, 1500, 500, 1500};
				//4 : 0 de delay initial, 1500 vibration(ms), 500 d'inactivité, 1500 vibration
				int indexInPatternToRepeat = -1; //-1 - don't repeat
				v.vibrate(vibrationPattern , indexInPatternToRepeat);
			}
		}
	}
	
	public void envoiNotification( Context context,int instantAlarme){
		Calendar cal = Calendar.getInstance();
		int hourInTheDay= cal.get(Calendar.HOUR_OF_DAY);
		int minOfTheHour=cal.get(Calendar.MINUTE);
		int MinCount=minOfTheHour+hourInTheDay*60;
		// The same lateness rule as heureExo, measured from this reminder's own scheduled minute;
		// START must also be 1, or nothing happens.
		if (MinCount < instantAlarme+10 &&  sharedPref.getInt("START", 0) == 1) {
// Construction du message de notification    		
			int Day= sharedPref.getInt("Day", 0);
			// Day is 1-based here and must be 1 to 30 for both table lookups. The duration is
			// scaled by Level_EXODUR/6, multiplying before the integer division. For example, day
			// 3 gives 45 s, and level 4 turns that into 45*4/6 = 30 s; the default level 6 keeps
			// the table value.
			int DAYEXODURInt= DAYEXODUR[Day-1]*sharedPref.getInt("Level_EXODUR", 6)/6;
			// Whole minutes of the duration. The leftover seconds are
			// DAYEXODURInt-NombreMinutesNotification*60, so 110 s gives 1 minute and 50.
			int NombreMinutesNotification=DAYEXODURInt/60;
			String mContentText; 		
			// Three cases set the wording: two or more minutes (plural unit plus leftover
			// seconds), under one minute (seconds only), or exactly one minute, with or without
			// leftover seconds.
			if(NombreMinutesNotification>1){ 
				mContentText= context.getString(R.string.entrainement_text) +" "+NombreMinutesNotification+" "+  context.getString(R.string.minutes)+" "+(DAYEXODURInt-NombreMinutesNotification*60);
			}
			else{
				if(NombreMinutesNotification==0){ 
					mContentText=context.getString(R.string.entrainement_text)+" "+DAYEXODURInt+" "+context.getString(R.string.secondes);
				}
				else{
					if((DAYEXODURInt-NombreMinutesNotification*60)==0){
						mContentText= context.getString(R.string.entrainement_text)+" "+NombreMinutesNotification+ " "+ context.getString(R.string.minute);
					}
					else{
						mContentText=context.getString(R.string.entrainement_text) +" "+NombreMinutesNotification+" "+ context.getString(R.string.minute)+" "+(DAYEXODURInt-NombreMinutesNotification*60);
					}
				}
			}	
			// numExo over the day's number of reminders, counted as initialisationJour does.
			mContentText+=context.getString(R.string.entrainement_text2)+" "+numExo+"/"+(NombreIteration[Day-1]-2+sharedPref.getInt("Level_Iteration", 2)); 
			Uri soundUri = null;
			if (sharedPref.getInt("SOUND", 0) == 1) {
				soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(context.getString(R.string.entrainement_title)) 
			.setContentText(mContentText)
			.setPriority(NotificationCompat.PRIORITY_MAX)
		    .setAutoCancel(true)
			.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(mContentText));
			if (sharedPref.getInt("SOUND", 0) == 1) {
				mBuilder.setSound(soundUri);
			}
		// Creates an Intent.
			Intent resultIntent = new Intent(context, EntrainementPosition.class);
  
		// Creates a PendingIntent      
			PendingIntent resultPendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				resultPendingIntent = pendingIntentPilePositions(context, resultIntent);
			}
			else
			{
				resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed id, so each new reminder replaces the previous one if it is still shown.
			int mId = 325;
			mNotificationManager.notify(mId, mBuilder.build());
			if ( sharedPref.getInt("VIBRATION", 1) == 1 ) {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				//On lance la vibration
				long[] vibrationPattern  = {0, 1500, 300, 300};
				//4 : 0 de delay initial, 1500 vibration(ms), 300 d'inactivité, 300 vibration
				int indexInPatternToRepeat = -1; //-1 - don't repeat
				v.vibrate(vibrationPattern , indexInPatternToRepeat);
			}
			AlarmManager mgrAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent (context, AlarmReceiver.class);
			intent.putExtra("IDA", 4);
			Calendar timeRepeat = Calendar.getInstance();
			// Request code 102 with FLAG_UPDATE_CURRENT matches the same pending alarm each time,
			// so a newer reminder's end-of-exercise alarm replaces an earlier one that is still
			// waiting.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The code-4 alarm fires DAYEXODURInt seconds from now, turned into milliseconds; for
			// example 30 s gives now+30000.
			mgrAlarm.set(AlarmManager.RTC_WAKEUP, timeRepeat.getTimeInMillis()+(DAYEXODURInt*1000),pendingIntent);
		}
	}
	
		public void envoiNotification2(Context context){
			//rappel vibrant/sonore déclenché à la fin de la durée de l'exercice
			if ( sharedPref.getInt("VIBRATION", 1) == 1 ) {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				//On lance la vibration
				long[] vibrationPattern  = {0, 300, 300, 1500};
				//4 : 0 de delay initial, 300 vibration(ms), 300 d'inactivité, 1500 vibration
				int indexInPatternToRepeat = -1; //-1 - don't repeat
				v.vibrate(vibrationPattern , indexInPatternToRepeat);
			}
			if ( sharedPref.getInt("SOUND", 0) == 1 ) {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(context, notification);
				r.play();
			}	
		
	}
		
		public void envoiNotificationAchetez(Context context){//Notification envoyée pour la version d'essai une fois le nombre de jours d'essai écoulé
			Uri soundUri = null;
			if (sharedPref.getInt("SOUND", 0) == 1) {
				soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(context.getString(R.string.achetez_title)) 
			.setContentText(context.getString(R.string.achetez_text))
			.setPriority(NotificationCompat.PRIORITY_MAX)
		    .setAutoCancel(true)
			.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(context.getString(R.string.achetez_text)));
			if (sharedPref.getInt("SOUND", 0) == 1) {
				mBuilder.setSound(soundUri);
			}
			// Creates an Intent.
				Intent resultIntent = new Intent(context, ActivityAlarmPipo.class);
	  
			// Creates a PendingIntent      
				PendingIntent resultPendingIntent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// Opens ActivityAlarmPipo above the parent stack declared for Positions.
					resultPendingIntent = pendingIntentPilePositions(context, resultIntent);
				}
				else
				{
					resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// A separate id, so this notice never replaces a reminder or exercise
				// notification.
				int mId = 5555;
				mNotificationManager.notify(mId, mBuilder.build());
				if ( sharedPref.getInt("VIBRATION", 1) == 1 ) {
					Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					//On lance la vibration
					long[] vibrationPattern  = {0, 1000};
					int indexInPatternToRepeat = -1; //-1 - don't repeat
					v.vibrate(vibrationPattern , indexInPatternToRepeat);
				}
		}
		
	
		public void initialisationJour(Context context) {
		/* **********************************REVEIL QUOTIDIEN **************************************************************/
	//ON INITIALISE L'ALARME PRINCIPALE ET RECLAMATION DU NOMBRE DE JOUR DE LA VERSION DP 
			SharedPreferences.Editor editor = sharedPref.edit();  
			Calendar cal = Calendar.getInstance();
			int Dayi= sharedPref.getInt("Day", 0);
			// Trial branch: once Day is past 10 and VERSION is not 1, the day counter stops
			// advancing and no exercise alarms are set; only the purchase notice is scheduled.
			if (Dayi > 10 && sharedPref.getInt("VERSION", 0) != 1){	//VERSION DP + UN FOIS LE N° DE JOUR ECOULE
				// Sets the code-5 alarm for 20:30 today with request code 555; if 20:30 has
				// already passed, it fires at once.
				if (sharedPref.getInt("CompteurNotif", 0) == 0){ // PREMIERE NOTIFICATION
					AlarmManager mgrAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);					
					Intent intent2 = new Intent (context, AlarmReceiver.class);											
					intent2.putExtra("IDA", 5);								
					PendingIntent alarmIntent2 = PendingIntent.getBroadcast(context, 555, intent2, PendingIntent.FLAG_UPDATE_CURRENT);									
					cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY, 20);
					cal.set(Calendar.MINUTE, 30);
					mgrAlarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),alarmIntent2);
				}
				// The counter cycles 0, 1, 2, 0, so the notice is scheduled on every third daily
				// wake-up.
				if (sharedPref.getInt("CompteurNotif", 0) < 2) { // CE NOMBRE FIXE LA FREQUENCE DES NOTIFICATIONS
					editor.putInt("CompteurNotif",sharedPref.getInt("CompteurNotif", 0)+1);
					editor.commit();
				}
				else {	// RETOUR A ZERO
					editor.putInt("CompteurNotif",0);
					editor.commit();
				}
			}
			else {
				// For Sunday (1) or Saturday (7) with weekends turned off, nothing runs: the day
				// counter stays put and no alarms are set.
				if ((cal.get(Calendar.DAY_OF_WEEK) == 1 || cal.get(Calendar.DAY_OF_WEEK) == 7) && sharedPref.getInt("ACTIVERWEEKEND", 1) != 1){ 
				}
				else {//CODE A EFFECTUER EN SEMAINE (ou le week-end si activé)
					// The stored day of month stops double counting: a second wake-up on the same
					// date leaves Day unchanged but still sets the alarms below again.
					if(sharedPref.getInt("dayOfMonth", -1)!= cal.get(Calendar.DAY_OF_MONTH)){
						Dayi= Dayi+1;
						editor.putInt("Day", Dayi);
						int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
						editor.putInt("dayOfMonth", dayOfMonth);
						editor.commit();	
						Toast toast = Toast.makeText(context, "Initialisation des paramètres...", Toast.LENGTH_SHORT);
						toast.show();
					}				
					// The active phase lasts up to MainActivity.JOUR_ACTIVE_PASSIVE days and the
					// passive phase follows. Dayi-1 indexes NombreIteration, so Dayi must stay
					// between 1 and 30 here.
					if (Dayi <= MainActivity.JOUR_ACTIVE_PASSIVE) {	
						// Total length of the two windows in minutes, leaving out the gap between
						// INT2 and INT3.
						int DureeTot=sharedPref.getInt("INT2", 0)-sharedPref.getInt("INT1", 0)+sharedPref.getInt("INT4", 0)-sharedPref.getInt("INT3", 0);
						// With the default Level_Iteration of 2, the table value is used as it is;
						// level 4 adds two reminders.
						int NombreIterationInt=NombreIteration[Dayi-1]-2+sharedPref.getInt("Level_Iteration", 2); // on retranche 2 puis on ajoute le niveau d'itération choisi
						// DureeTot/NombreIterationInt is integer division done before the result
						// widens to double, so the interval is a whole number of minutes.
						double IntervalMoyen=DureeTot/NombreIterationInt;
						AlarmManager mgrAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						for (int i=0; i<NombreIterationInt;i++)	{	
							// Example with INT1=540, INT2=720, INT3=840, INT4=1080 on day 1 at
							// level 2: 420 minutes over 4 reminders gives 105. The moments are 540
							// (9:00), 645 (10:45), 750, and 855.
							int iMoment= (int) (i*IntervalMoyen+0*IntervalMoyen*Math.random()+sharedPref.getInt("INT1", 0));
							// Moments at or past INT2 move forward by the length of the gap, so
							// they fall into the second window. In the example the gap is 120
							// minutes, so 750 becomes 870 (14:30) and 855 becomes 975 (16:15).
							if (iMoment >=sharedPref.getInt("INT2", 0)){
								iMoment=iMoment+(sharedPref.getInt("INT3", 0)-sharedPref.getInt("INT2", 0));
							}
							int houriMoment=iMoment/60;
							// The remainder after whole hours; for example 645 gives 10:45.
							int minuteiMoment= iMoment-houriMoment*60;
							Calendar calendarAlarmTimeTest = Calendar.getInstance();
							// Only the hour and minute are replaced on today's date; the seconds
							// and milliseconds keep the current time's values.
							calendarAlarmTimeTest.setTimeInMillis(System.currentTimeMillis());
							calendarAlarmTimeTest.set(Calendar.HOUR_OF_DAY, houriMoment);
							calendarAlarmTimeTest.set(Calendar.MINUTE, minuteiMoment);
							Intent intent = new Intent (context, AlarmReceiver.class);						
							// The new intent has no extra yet, so this returns the default 1 and
							// the request code is i+3. Codes 1 and 2 stay free for the
							// exercise-time and passive alarms. Each reminder index keeps its own
							// pending alarm, which the next day's run replaces through
							// FLAG_UPDATE_CURRENT.
							int id=intent.getIntExtra("IDA", 1);		
							intent.putExtra("IDA", 1);	
							intent.putExtra("instantAlarme", iMoment);
							// 1-based, for the "n/total" text in envoiNotification.
							intent.putExtra("numExo", i+1);								
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context,(id+i+2), intent, PendingIntent.FLAG_UPDATE_CURRENT);
							mgrAlarm.set(AlarmManager.RTC_WAKEUP, calendarAlarmTimeTest.getTimeInMillis(), pendingIntent);											
						}	
						//lance l'alarme concernant le rappel activation des notif exo  
					
						int hour =sharedPref.getInt("INT5", 0)/60;
						int minute=sharedPref.getInt("INT5", 0)-hour*60;
						Intent intent = new Intent (context, AlarmReceiver.class);						
						intent.putExtra("IDA",2);					
						// Request code 1 is shared with the passive-phase exercise alarm, so
						// whichever is set last replaces the other.
						PendingIntent alarmIntent1 = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);			
						cal = Calendar.getInstance();
						cal.set(Calendar.HOUR_OF_DAY, hour);											
						cal.set(Calendar.MINUTE, minute);
						mgrAlarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),alarmIntent1);
						//// INITIALISATION TERMINEE
						Toast toast2 = Toast.makeText(context, "Initialisation terminée, jour "+ Dayi, Toast.LENGTH_SHORT);
						toast2.show();
					}
					else {
						//INITIALISATIOON DES PHASES PASSIVES
						AlarmManager mgrAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						Intent intent = new Intent (context, AlarmReceiver.class);
						intent.putExtra("IDA", 3);
						cal = Calendar.getInstance();
						PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);											
					// Schedule the alarm!
						mgrAlarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()+10000, 60000*sharedPref.getInt("IntervalRecurrence", 20) , pendingIntent);
						// In the passive phase, the exercise-time alarm is set only when
						// ExoPassive is 1.
						if (sharedPref.getInt("ExoPassive", 0)==1){
							int hour =sharedPref.getInt("INT5", 0)/60;
							int minute=sharedPref.getInt("INT5", 0)-hour*60;		
							Intent intent2 = new Intent (context, AlarmReceiver.class);						
							intent2.putExtra("IDA",2);					
							PendingIntent alarmIntent2 = PendingIntent.getBroadcast(context, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);			
							cal = Calendar.getInstance();
							cal.set(Calendar.HOUR_OF_DAY, hour);											
							cal.set(Calendar.MINUTE, minute);
							mgrAlarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),alarmIntent2);
						}
					}
				}
			}
		}
		/**
		 * Builds a PendingIntent whose back stack is the parents declared for Positions followed
		 * by resultIntent, so pressing Back from the opened screen goes through those parents.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public PendingIntent pendingIntentPilePositions(Context context, Intent resultIntent){
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context); 
			stackBuilder.addParentStack(Positions.class); 
			stackBuilder.addNextIntent(resultIntent); 
			return stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);
		}	
			
		/**
		 * Same as pendingIntentPilePositions, but the parent stack is built from Exercices.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public PendingIntent pendingIntentPileExercices(Context context, Intent resultIntent){
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context); 
			stackBuilder.addParentStack(Exercices.class); 
			stackBuilder.addNextIntent(resultIntent); 
			return stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);
		}

}
