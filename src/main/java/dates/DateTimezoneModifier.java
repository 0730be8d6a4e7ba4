package dates;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Moves a plan day from the device's time zone to UTC, keeping the calendar date. All-day
 * calendar events start and end at UTC midnight.
 */
public class DateTimezoneModifier
{
    public DateTime startOf(LocalDate date)
    {
        return date.toDateTimeAtStartOfDay(DateTimeZone.UTC);
    }

    public DateTime endOf(LocalDate date)
    {
        return startOf(date.plusDays(1));
    }
}
