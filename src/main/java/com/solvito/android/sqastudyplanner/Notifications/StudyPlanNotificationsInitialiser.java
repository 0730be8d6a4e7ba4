package com.solvito.android.sqastudyplanner.Notifications;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import messagebus.MessageBus;
import messagebus.SQAMessageBus;
import messagebus.events.StudyPlanBuiltEvent;
import messagebus.handlers.StudyPlanBuiltEventHandler;

import notifications.SQANotificationAlarmSetter;

import persistors.SQANotificationAlarmDatesPersistor;

/**
 * Initialisation method to start listening to events on the message bus.
 */
public final class StudyPlanNotificationsInitialiser {

    private static final MessageBus bus = SQAMessageBus.getMessageBus();

    /**
     *  Initialisation method subscribes event handlers to the event of the desired class
     *
     * @param context the application's context
     */
    public static void initialise(final Context context) {
        // The handler stores alarm dates in the private "sqaPrefs" file. Renaming that file would
        // lose dates already saved.
        bus.subscribe(new StudyPlanBuiltEventHandler(
                new SQAEntityLoaderDataRepository(),
                new SQANotificationAlarmSetter(
                        new SQAAlarmManager(context),
                        new SQANotificationAlarmDatesPersistor(new ObjectMapper(),
                                new SQAStringPersistor(context.getSharedPreferences(
                                        "sqaPrefs", Context.MODE_PRIVATE))))),
                StudyPlanBuiltEvent.class);
    }

}
