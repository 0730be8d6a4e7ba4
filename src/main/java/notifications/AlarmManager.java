package notifications;

import org.joda.time.DateTime;

public interface AlarmManager
{
    /**
     * requestCode identifies the alarm, so cancelAlarm with the same code cancels it.
     */
    void setAlarm(DateTime date, int requestCode);

    void cancelAlarm(int requestCode);
}
