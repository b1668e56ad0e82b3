package com.cylador.bonneposture;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Classe permettant de relancer l'alarme quotidienne au moment du redémarrage du téléphone.
 */
public class SampleBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only BOOT_COMPLETED is handled. Alarms set through AlarmManager do not survive a reboot,
        // so the daily alarm is set again here.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            // Création d'un gestionnaire d'alarmes:
            AlarmManager mgrAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Planification d'une alarme toutes les 24 heures :
            Intent intent0 = new Intent(context, AlarmReceiver.class);
            // "IDA" tells AlarmReceiver which alarm fired: 0 here, 2 for the snooze alarm in
            // ServiceHeureExo.
            intent0.putExtra("IDA", 0);
            // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on each boot,
            // so setRepeating replaces the alarm instead of adding another.
            PendingIntent alarmIntent0 = PendingIntent.getBroadcast(context, 0,
                    intent0, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendar = Calendar.getInstance();
            // The first trigger is today at 00:20, with seconds left at the current value. If that
            // time has already passed, AlarmManager fires it at once.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 20);
            mgrAlarm.setRepeating(AlarmManager.RTC_WAKEUP, // Alarme qui peut déclencher l'appareil.
                    calendar.getTimeInMillis(), // Première alarme automatiquement à heure fixe.
                    AlarmManager.INTERVAL_DAY, // Période pour la répétition de l'alarme.
                    alarmIntent0); // Intention à déclencher.

        }
    }

}
