/*
 * Asks for a study plan notification; an implementation may choose to send none.
 */
package notifications;

public interface StudyPlanNotificationSender
{
    void sendNotification();
}
