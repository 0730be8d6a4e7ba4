package com.solvito.android.sqastudyplanner.Notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import notifications.AlarmManager;

import org.joda.time.DateTime;

/**
 *  Concrete implementation of AlarmManager
 */
public final class SQAAlarmManager implements AlarmManager {

    private final Context context;

    /**
     *  Parametrized constructor
     *
     * @param context the application's context
     */
    public SQAAlarmManager(final Context context) {
        this.context = context;
    }

    /**
     *  Disables previously set alarm and sets a new one
     *
     * @param date the date and time alarm should go off
     * @param requestCode is the identifier for the alarm
     */
    @Override
    public void setAlarm(final DateTime date, final int requestCode) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, NotificationAlarmReceiver.class);
        // With flags 0, a matching PendingIntent that already exists is reused. AlarmManager.set
        // replaces any alarm already set for it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                alarmIntent, 0);

        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm goes off.
        alarmManager.set(android.app.AlarmManager.RTC_WAKEUP, date.getMillis(), pendingIntent);
    }

    /**
     *  Cancels previously set alarm
     *
     * @param requestCode is the identifier for the alarm
     */
    @Override
    public void cancelAlarm(final int requestCode) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, NotificationAlarmReceiver.class);
        // Cancelling matches alarms by request code and intent, so these must equal the ones used
        // in setAlarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);
    }
}
