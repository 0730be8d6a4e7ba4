/*
 * Reports three analytics events: notification sent, app opened from one, plan shared.
 */
package analytics;

public interface Tracker
{
    void notificationSent();

    void notificationUsedToAccessApp();

    void studyPlanSharedToCalendar();
}
