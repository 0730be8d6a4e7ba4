/*
 * Handles a built study plan by cancelling old notification alarms and setting new ones for the
 * session and exam dates held in the repository. The event argument is ignored, so the dates
 * always come from the repository at the moment of handling.
 */
package messagebus.handlers;

import java.util.Set;

import notifications.NotificationAlarmSetter;

import org.joda.time.LocalDate;

import repositories.EntityLoaderDataRepository;

public final class StudyPlanBuiltEventHandler implements MessageHandler
{
    private final EntityLoaderDataRepository repository;
    private final NotificationAlarmSetter alarmSetter;

    public StudyPlanBuiltEventHandler(EntityLoaderDataRepository repository, NotificationAlarmSetter alarmSetter)
    {
        this.repository = repository;
        this.alarmSetter = alarmSetter;
    }

    @Override
    public void handle(Object event, Class eventClass)
    {
        // The dates are read here rather than taken from the event, because StudyPlanBuiltEvent
        // holds no fields.
        Set<LocalDate> sessionAndExamDates = repository.getSessionAndExamData().sessionAndExamDates;

        alarmSetter.cancelOldNotificationAlarms();
        alarmSetter.setNotificationAlarmsFor(sessionAndExamDates);
    }
}
