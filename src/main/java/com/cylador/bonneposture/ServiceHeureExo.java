package com.cylador.bonneposture;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Ce service reporte le rappel d'exercice de la durée de snooze choisie par l'utilisateur.
 */
public class ServiceHeureExo extends Service {
    SharedPreferences sharedPref;
    /*
    L'alarme programmée porte l'IDA 2 et le code de requête 1.
     */
    AlarmManager mgrAlarm;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
    /*
                L'idée de ce Service sera donc de supprimer la notification non-lue correspondant à
                l'exercice. Puis programmer une nouvelle alarme après le snooze prévu de l'utilisateur.
                 */


    public void onCreate() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 326 is the id TimeService uses for the exercise reminder, so the unread reminder is
        // removed before a new one is scheduled.
        mNotificationManager.cancel(326);
        // On récupère le snooze de l'utilisateur

        sharedPref = getApplicationContext().getSharedPreferences(
                "com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        mgrAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent(getApplicationContext(), AlarmReceiver.class);
        intent1.putExtra("IDA", 2);
        // Request code 1 keeps this apart from the boot alarm's code 0. With FLAG_UPDATE_CURRENT,
        // a second snooze replaces the pending alarm.
        PendingIntent alarmIntent1 = PendingIntent.getBroadcast(ServiceHeureExo.this, 1,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        // Réglage de l'alarme  :
        Calendar calendar = Calendar.getInstance();
        mgrAlarm.set(AlarmManager.RTC_WAKEUP, // Alarme qui peut déclencher l'appareil.
                calendar.getTimeInMillis() + sharedPref.getInt("SnoozeTime", 15) * 60 * 1000,
                alarmIntent1);


        // All the work is in onCreate and onStartCommand is not overridden. Stopping here makes
        // the next start run onCreate again.
        stopSelf();

    }
}
