/*
 * Shows the user a notification carrying the given message text.
 */
package notifications;

public interface StudyPlanNotification
{
    void sendNotificationWithMessage(String messageForUser);
}
