package com.solvito.android.sqastudyplanner.Notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.solvito.android.sqastudyplanner.Activities.MainActivity;
import com.solvito.android.sqastudyplanner.R;

import notifications.StudyPlanNotification;

/**
 * Notification with a ticker icon and text
 * Expands with an overhead icon and long text message
 * Launches app when tapped
 */
public final class SQAStudyPlanNotification implements StudyPlanNotification {

    public static final String EXTRA_OPEN_ON_MY_PLAN = "EXTRA_OPEN_ON_MY_PLAN";
    private final String title;
    private final Context context;

    /**
     * Parametrized constructor
     *
     * @param context the application's context
     */
    public SQAStudyPlanNotification(final Context context) {
        // The title is fixed and does not come from a resource.
        this.title = "SQA";
        this.context = context;
    }

    /**
     * Creates and sends the notification in the Android status bar
     *
     * @param messageForUser the message to be displayed
     */
    @Override
    public void sendNotificationWithMessage(final String messageForUser) {
        Intent startPlanScreenIntent = new Intent(context, MainActivity.class);
        // MainActivity reads this extra to open on the plan screen.
        startPlanScreenIntent.putExtra(EXTRA_OPEN_ON_MY_PLAN, true);

        Notification notification = initialiseNotification(R.drawable.icon_sqa, messageForUser);
        // With request code 0 and flags 0, an existing matching PendingIntent is reused as it is.
        // The extra is always true, so reuse makes no difference.
        notification.contentIntent = PendingIntent.getActivity(context, 0,
                startPlanScreenIntent, 0);
        notification.contentView = getView(context, messageForUser, title);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification uses id 0, so a new one replaces the one already showing.
        notificationManager.notify(0, notification);
    }

    /**
     * Sets the contents of the view of the notification to display in the expanded status bar.
     * @param context application's context
     * @param message message to be displayed
     * @param title title of the notification
     * @return the view of the notification
     */
    private RemoteViews getView(final Context context, final String message, final String title) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_widget);
        remoteView.setImageViewResource(R.id.notification_icon, R.drawable.icon_sqa);
        remoteView.setTextViewText(R.id.notification_title, title);
        remoteView.setTextViewText(R.id.notification_message, message);
        return remoteView;
    }

    /**
     * Initialises the notification
     *
     * @param resourceIdIcon id of the icon to be displayed in ticker of status bar
     * @param text message to be displayed
     * @return the notification with the message and icon set
     */
    private Notification initialiseNotification(final int resourceIdIcon, final String text) {
        Notification notification = new Notification(resourceIdIcon, text, System.currentTimeMillis());
        // Tapping the notification dismisses it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }
}
