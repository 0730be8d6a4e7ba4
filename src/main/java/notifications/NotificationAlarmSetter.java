package notifications;

import java.util.Set;

import org.joda.time.LocalDate;

public interface NotificationAlarmSetter
{
    /**
     * Cancels the alarms set by the last call of setNotificationAlarmsFor, even in an earlier process.
     */
    void cancelOldNotificationAlarms();

    /**
     * Sets one reminder alarm for each date.
     */
    void setNotificationAlarmsFor(Set<LocalDate> dates);
}
