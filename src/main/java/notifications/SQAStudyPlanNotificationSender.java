package notifications;

import analytics.Tracker;

import repositories.EntityLoaderDataRepository;

/**
 * Tells the user how many study sessions and exams today holds. A day with neither gets no
 * notification, as when the plan changed after its alarms were set.
 */
public final class SQAStudyPlanNotificationSender implements StudyPlanNotificationSender
{
    private final EntityLoaderDataRepository repository;
    private final StudyPlanNotification notification;
    private final Tracker tracker;

    public SQAStudyPlanNotificationSender(EntityLoaderDataRepository repository, StudyPlanNotification notification,
            Tracker tracker)
    {
        this.repository = repository;
        this.notification = notification;
        this.tracker = tracker;
    }

    @Override
    public void sendNotification()
    {
        int sessions = repository.getNumberOfSessionsForToday();
        int exams = repository.getNumberOfExamsForToday();
        if (sessions == 0 && exams == 0)
        {
            return;
        }
        notification.sendNotificationWithMessage("Today you have " + countOf(sessions, "study session")
                + (sessions > 0 && exams > 0 ? " and " : "") + countOf(exams, "exam") + ".");
        tracker.notificationSent();
    }

    // "" for none, "1 exam", "2 exams"
    private static String countOf(int count, String thing)
    {
        if (count == 0)
        {
            return "";
        }
        return count + " " + thing + (count == 1 ? "" : "s");
    }
}
