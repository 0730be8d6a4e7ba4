/*
 * Handles the alarm broadcast for plan notifications by building a notification sender from the
 * plan data repository, an Android notification and a tracker, then sending through it.
 */
package com.solvito.android.sqastudyplanner.Notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvito.android.sqastudyplanner.Analytics.StudyPlannerTracker;

import notifications.SQAStudyPlanNotificationSender;
import notifications.StudyPlanNotificationSender;

/**
 * Receives broadcasts to when alarm is triggered for plan due notification
 */
public final class NotificationAlarmReceiver extends BroadcastReceiver {

    public static final String EXTRA_OPEN_ON_MY_PLAN = "EXTRA_OPEN_ON_MY_PLAN";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // All three collaborators are created anew for each broadcast, so no instance is reused
        // between alarms.
        StudyPlanNotificationSender sender = new SQAStudyPlanNotificationSender(
                new SQAEntityLoaderDataRepository(),
                new SQAStudyPlanNotification(context),
                new StudyPlannerTracker());
        sender.sendNotification();
    }
}
