package notifications;

import java.util.LinkedHashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import persistors.SQANotificationAlarmDatesPersistor;

/**
 * Sets a reminder alarm at a fixed time on each day and keeps the days, so that the alarms can be
 * cancelled after a restart. A day's request code is made from the date alone.
 */
public final class SQANotificationAlarmSetter implements NotificationAlarmSetter
{
    private static final LocalTime ALARM_TIME = new LocalTime(8, 0);

    private final AlarmManager alarmManager;
    private final SQANotificationAlarmDatesPersistor persistor;

    public SQANotificationAlarmSetter(AlarmManager alarmManager, SQANotificationAlarmDatesPersistor persistor)
    {
        this.alarmManager = alarmManager;
        this.persistor = persistor;
    }

    @Override
    public void cancelOldNotificationAlarms()
    {
        for (LocalDate date : persistor.loadDates())
        {
            alarmManager.cancelAlarm(requestCode(date));
        }
    }

    @Override
    public void setNotificationAlarmsFor(Set<LocalDate> dates)
    {
        // A day whose alarm time has passed gets no alarm.
        Set<LocalDate> alarmDates = new LinkedHashSet<>();
        for (LocalDate date : dates)
        {
            DateTime alarmTime = date.toDateTime(ALARM_TIME);
            if (alarmTime.isAfterNow())
            {
                alarmManager.setAlarm(alarmTime, requestCode(date));
                alarmDates.add(date);
            }
        }
        persistor.saveDates(alarmDates);
    }

    // yyyymmdd, unique per day
    private static int requestCode(LocalDate date)
    {
        return date.getYear() * 10000 + date.getMonthOfYear() * 100 + date.getDayOfMonth();
    }
}
