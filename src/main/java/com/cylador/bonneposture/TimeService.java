package com.cylador.bonneposture;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ce service va tourner continuellement en arrière plan et va vérifier à intervalle régulier
 * si l'heure locale correspond à une heure qui aurait été fixée pour l'exercice.
 */

public class TimeService extends Service {

    // constant
    public static final long NOTIFY_INTERVAL = 10 * 1000; // millisecondes

    // Gestionnaire qui va se lancer toutes le NOTIFY_INTERVAL millisecondes
    private Handler mHandler = new Handler();

    // Timer
    private Timer mTimer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A new instance always has mTimer null here, so a new Timer is created. It runs at once and
     * then every NOTIFY_INTERVAL (10 s).
     */
    public void onCreate() {

        // On annule d'abord le timer, au cas où il y en aurait un déjà lancé.
        if (mTimer != null) mTimer.cancel();
        else
            // Sinon, on créé un nouveau Timer.
            mTimer = new Timer();

        // On planifie le timer pour une vérification toutes les NOTIFY_INTERVAL
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);

    }

    @Override
    public void onDestroy() {
        // No check, notification or vibration once the service is gone.
        mTimer.cancel();
        super.onDestroy();
    }



    /**
     * run() is called on the Timer thread and posts its work to mHandler. Preference access,
     * toasts and notifications therefore run on the thread that created the service.
     */
    class TimeDisplayTimerTask extends TimerTask {

        SharedPreferences sharedPref;
        public int[] Moment;
        /**
         * NombreIteration[d-1] is the number of exercise moments for program day d. With 30
         * entries, Day must be 1..30 when indexing.
         */
        public final int[] NombreIteration = new int[]{4, 5, 4, 3, 4, 4, 3, 4, 4, 4, 5, 5, 5, 5, 5, 5, 6, 5, 5, 6, 6, 6, 6, 7, 6, 7, 7, 7, 7, 8}; // par jour
        /**
         * DAYEXODUR[d-1] is the hold duration in seconds for day d, with the same 1..30 indexing.
         */
        public final int[] DAYEXODUR = new int[]{30, 30, 45, 60, 60, 60, 75, 75, 90, 110, 110, 120, 140, 145, 155, 160, 150, 175, 190, 210, 230, 240, 250, 300, 360, 360, 390, 400, 410, 480}; // en secondes



        /**
         * Counts 10 s passes inside the time ranges after day 30 and is reset after each
         * vibration. It is kept in memory only, so it restarts at 0 with a new task.
         */
        public int compteur = 0;

        @Override
        public void run() {



            // On lance un runnable qui se placera dans le handler.

            mHandler.post(new Runnable() {


                @Override
                public void run() {
                // On lit l'heure actuelle, l'heure du téléphone;
                    Calendar calendar = Calendar.getInstance();

                    int hourInTheDay = calendar.get(Calendar.HOUR_OF_DAY); // Donne une valeur allant de 0 à 23;
                    int minOfTheHour = calendar.get(Calendar.MINUTE);
                    // Minutes since midnight, 0..1439, e.g. 14:35 gives 35 + 14*60 = 875.
                    // "INT1".."INT5" and "Moment"+i use the same scale.
                    int MinCount = minOfTheHour + hourInTheDay*60;


                    sharedPref = getApplicationContext().getSharedPreferences(
                            "com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The previous pass's minute, so the reminder below goes out on the first pass
                    // of its minute only.
                    int lastMinCount = sharedPref.getInt("MinCount",-1);
                    editor.putInt("MinCount",MinCount);
                    editor.commit();

                    // The default -5 applies only before any day was stored. It is below 30, so the
                    // first pass goes through initialisationJour, which reads "Day" as 0 and
                    // stores 1.
                    int Day = sharedPref.getInt("Day",-5);
                    Toast.makeText(getApplicationContext(),"Timertask a demarrer, on est dans le handler " + MinCount + "  "+ Day,Toast.LENGTH_SHORT).show();

                    // Day 30 on a new date goes to the branch below, which advances it to 31.
                    if (Day < MainActivity.JOUR_ACTIVE_PASSIVE || (Day == MainActivity.JOUR_ACTIVE_PASSIVE && sharedPref.getInt("dayOfMonth",500) == calendar.get(Calendar.DAY_OF_MONTH))) {
                    int dayOfMonth = sharedPref.getInt("dayOfMonth",500);
                        // A change of day-of-month starts a new program day. The default 500 never
                        // equals a real day, so the first run always initialises.
                        if (dayOfMonth!=calendar.get(Calendar.DAY_OF_MONTH))
                        initialisationJour(calendar);

                    // Read again because initialisationJour may have just advanced the day.
                    Day = sharedPref.getInt("Day",1);
                    // On lit tous les moments de la journée !
                    for (int i=0; i< NombreIteration[Day-1];i++) {
                        // A moment m matches while MinCount is in [m, m+3), i.e. on many 10 s
                        // passes. The key is removed on the first match so the notification is
                        // sent once. Unset keys read -10 and never match.
                        if (MinCount >= sharedPref.getInt("Moment" + i, -10) && MinCount < sharedPref.getInt("Moment" + i, -10) +3) {
                            editor.remove("Moment" + i);
                            editor.commit();

                        Toast.makeText(getApplicationContext(),"Heure exo pour se tenir droit, une notification a du être envoyé",Toast.LENGTH_SHORT).show();

                        // Spécifications de la notification

                            int NombreMinutesNotification = DAYEXODUR[Day-1]/60;
                            // The text splits the duration into minutes and leftover seconds, e.g.
                            // 110 s gives "1 minutes 50".
                            NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(TimeService.this)
                                        .setSmallIcon(R.drawable.ic_launcher)
                                        .setContentTitle("Entrainement de position !")
                                        .setContentText("Maintenez une position droite pour : " + (NombreMinutesNotification) + " minutes " + (DAYEXODUR[Day-1] - NombreMinutesNotification*60))
                                        .setPriority(NotificationCompat.PRIORITY_MAX);

                        // Les lignes suivantes permettent de créer un intent permettant de lancer l'activité lorsque l'on clique sur la notification
                        Intent resultIntent = new Intent(TimeService.this,Positions.class);


                            PendingIntent resultPendingIntent;
                            // Checks if Android Jelly Bean or higher to create the Pending Intent
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                                 // Newer versions get a back stack built by TaskStackBuilder.
                                 // Older ones get a plain activity PendingIntent.
                                 resultPendingIntent = pendingIntentPilePositions(resultIntent);

                            }else{resultPendingIntent = PendingIntent.getActivity(TimeService.this,0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                            }


                        mBuilder.setContentIntent(resultPendingIntent);
                        // A later notification with id 325 replaces this one. ServiceHeureExo
                        // cancels 326, not 325.
                        int mId = 325;
                        // Gets an instance of the NotificationManager service
                        NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Builds the notification and issues it.
                        mNotificationManager.notify(mId, mBuilder.build());

                        // Revibrer à la fin de l'exercice !!!
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        // Values alternate wait/buzz in ms: buzz 1.5 s, pause, buzz 0.7 s, then
                        // wait the hold time (day 1: 30000 ms) and buzz again to mark the end.
                        long[] pattern = {0, 1500, 700, 700, DAYEXODUR[Day-1]*1000, 700, 700, 1500};
                        // -1 plays the pattern once without repeating.
                        v.vibrate(pattern, -1);

                        }



                }


                        // On envoit ici le message qui va bien afin de rappeler à l'utilisateur de faire ses exercices de posture

                        if (MinCount != lastMinCount && MinCount == sharedPref.getInt("INT5",-1)+sharedPref.getInt("Snooze",0)*sharedPref.getInt("SnoozeTime",15)) {
                            // On choisit un entier pour le message au hasard
                            int numMessage = (int)(1+Math.random()*5);

                            // The reminder minute is INT5 + Snooze * SnoozeTime, e.g. 720 + 1 * 15
                            // = 735. Equality holds for a whole minute, but only its first 10 s
                            // pass gets here.
                            String randMess;
                            // (int)(1 + random*5) truncates to 1..5 because Math.random() is below
                            // 1. default therefore only receives 5.
                            switch (numMessage) {
                                case 1:
                                    randMess = getString(R.string.MessageExo1);
                                    break;
                                case 2:
                                    randMess = getString(R.string.MessageExo2);
                                    break;
                                case 3:
                                    randMess = getString(R.string.MessageExo3);
                                    break;
                                case 4:
                                    randMess = getString(R.string.MessageExo4);
                                    break;
                                default:
                                    randMess = getString(R.string.MessageExo5);
                                    break;
                            }

                            Toast.makeText(getApplicationContext(),randMess +"   :   message a du etre envoyé, heure exo",Toast.LENGTH_SHORT).show();

                            // Spécifications de la notification

                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(TimeService.this)
                                            .setSmallIcon(R.drawable.ic_launcher)
                                            .setContentTitle("C'est l'heure de faire les exercices! :)")
                                            .setContentText(randMess)
                                            .setPriority(NotificationCompat.PRIORITY_MAX);

                            // Les lignes suivantes permettent de créer un intent permettant de lancer l'activité lorsque l'on clique sur la notification
                            Intent resultIntent = new Intent(TimeService.this,Exercices.class);


                            PendingIntent resultPendingIntent;
                            // Checks if Android Jelly Bean or higher to create the Pending Intent
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                                resultPendingIntent = pendingIntentPileExercices(resultIntent);

                            }else{resultPendingIntent = PendingIntent.getActivity(TimeService.this,0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                            }


                            mBuilder.setContentIntent(resultPendingIntent);
                            // 326 is the id ServiceHeureExo cancels when the reminder is snoozed.
                            int mId = 326;
                            // Gets an instance of the NotificationManager service
                            NotificationManager mNotificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // Builds the notification and issues it.
                            mNotificationManager.notify(mId, mBuilder.build());

                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            long[] pattern = {0, 1500, 700, 1500};
                            v.vibrate(pattern, -1);

                        }
                    }
                    // Au-delà de 30 jours :
                    else {
                        // After day 30 no moments are planned. The phone instead vibrates
                        // periodically inside the configured ranges.
                        Toast.makeText(getApplicationContext(),"Jour >30 ou bug !",Toast.LENGTH_SHORT).show();
                        // On vérifie que le nombre de jours est changé
                        int dayOfMonth = sharedPref.getInt("dayOfMonth",-1);
                        // The day number still advances once per calendar day here, without
                        // calling initialisationJour.
                        if (dayOfMonth!=calendar.get(Calendar.DAY_OF_MONTH)) {

                            // Alors il faut incrémenter ce dayOfMonth et l'enregistrer, incrémenter le numéro du jour
                            // normalement, ici on est dans le cas où le jour n'a pas encore été initialisé !

                            Day = sharedPref.getInt("Day",-1)+1;
                            editor.putInt("Day",Day);
                            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                            editor.putInt("dayOfMonth",dayOfMonth);
                            editor.commit();
                        }

                        // A partir de là on fait vibrer le téléphone tous les IntervalRecurrence passages pendant les plages horaires pour rappeler à l'utilisateur qu'il doit se tenir droit :
                            if ((MinCount>= sharedPref.getInt("INT1",0) && MinCount<= sharedPref.getInt("INT2",0))||(MinCount>= sharedPref.getInt("INT3",0) && MinCount<= sharedPref.getInt("INT4",0))) {
                                // Both ranges include their ends. With the default
                                // IntervalRecurrence of 20 and 10 s passes, vibration comes about
                                // every 200 s inside them.
                                compteur ++;
                                if (compteur >= sharedPref.getInt("IntervalRecurrence", 20)) {
                                    // Le service est en marche, on fait vibrer !
                                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                    long[] pattern = {0, 700, 700, 1500};
                                    v.vibrate(pattern, -1);
                                    compteur = 0;
                                }

                            }

                        }

                }

            });

        }

        // La fonction ci-dessous initialise le jour, c'est-à-dire qu'elle répartit les exercices sur les plages horaires afin de mieux répartir les efforts donc moins fatiguer l'utilisateur
        public void initialisationJour (Calendar calendar) {
            sharedPref = getApplicationContext().getSharedPreferences(
                    "com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The default 0 makes the first initialisation produce day 1.
            int Dayi = sharedPref.getInt("Day",0);

            Dayi++;
            editor.putInt("Day",Dayi);

            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            editor.putInt("dayOfMonth",dayOfMonth);

            // The snooze count resets each new day, so the reminder returns to the INT5 minute.
            editor.putInt("Snooze",0);

            // Ensuite il faut choisir la moyenne pour l'intervalle ou les intervalles de temps

            editor.commit();

            // Sachant que 0 = 00:00 , 180 = 03:00

            int DureeTot = (sharedPref.getInt("INT2",0)-sharedPref.getInt("INT1",0))+(sharedPref.getInt("INT4",0)-sharedPref.getInt("INT3",0));

            // Integer division truncates before the double conversion: 600 / 7 gives 85.0, not
            // 85.71.
            double IntervalMoyen = DureeTot/NombreIteration[Dayi-1];

            for (int i=0; i<NombreIteration[Dayi-1] ; i++) {
                // The 0* terms drop out, so moment i = INT1 + i*IntervalMoyen, truncated. With
                // INT1 480 and interval 85: 480, 565, 650...
                int iMoment = (int) (((0*IntervalMoyen) + 1*i*IntervalMoyen)+(0)*(IntervalMoyen*Math.random()))+sharedPref.getInt("INT1",0);
                // A moment at or past the end of the first range is shifted by the gap into the
                // second, e.g. INT2 720 and INT3 840 turn 735 into 855.
                if (iMoment>=sharedPref.getInt("INT2",0))
                    iMoment=iMoment+sharedPref.getInt("INT3",0)-sharedPref.getInt("INT2",0);
                editor.putInt("Moment"+i,iMoment);
                editor.commit();
            }
            Toast.makeText(getApplicationContext(),"Jour initialisé, jour (Dayi) = " + Dayi,Toast.LENGTH_SHORT).show();
        }

        /**
         * addParentStack takes the parent chain of Positions from the manifest, so Back from the
         * notification leads through those parents.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public PendingIntent pendingIntentPilePositions(Intent resultIntent) {
            // The code below creates a TaskStackBuilder with an intent to start the activity. This will add the "resultIntent" in the
            // default task stack for the app. If you have several activities in your app, you may index parents for each activity
            // in the AndroidManifest.xml.

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(TimeService.this);
            // The stack builder object will contain describing the artificial back stack for the started activity.
            // This ensures that navigating backward from the Activity leads out of the application to the Home screen.

            stackBuilder.addParentStack(Positions.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            return stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT );
        }

        /**
         * Same as pendingIntentPilePositions, with the parent chain of Exercices.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public PendingIntent pendingIntentPileExercices(Intent resultIntent) {
            // The code below creates a TaskStackBuilder with an intent to start the activity. This will add the "resultIntent" in the
            // default task stack for the app. If you have several activities in your app, you may index parents for each activity
            // in the AndroidManifest.xml.

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(TimeService.this);
            // The stack builder object will contain describing the artificial back stack for the started activity.
            // This ensures that navigating backward from the Activity leads out of the application to the Home screen.

            stackBuilder.addParentStack(Exercices.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            return stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT );
        }

    }

}
