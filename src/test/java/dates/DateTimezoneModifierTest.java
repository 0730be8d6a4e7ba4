/*
 * Checks that DateTimezoneModifier bounds a day by UTC midnights. With the default zone set to
 * Pacific/Auckland, startOf and endOf still give 00:00 UTC of that day and of the next day.
 */
package dates;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;

public class DateTimezoneModifierTest {

    @Test
    public void aPlanDayRunsFromUtcMidnightToTheNextUtcMidnightWhateverTheDeviceZone() {
        DateTimeZone deviceZone = DateTimeZone.getDefault();
        // The default zone is shared by the whole process, so the finally block restores it even
        // when an assertion fails.
        DateTimeZone.setDefault(DateTimeZone.forID("Pacific/Auckland"));
        try {
            DateTimezoneModifier modifier = new DateTimezoneModifier();
            LocalDate day = new LocalDate(2030, 6, 4);

            assertEquals(new DateTime(2030, 6, 4, 0, 0, DateTimeZone.UTC).getMillis(), modifier.startOf(day).getMillis());
            assertEquals(new DateTime(2030, 6, 5, 0, 0, DateTimeZone.UTC).getMillis(), modifier.endOf(day).getMillis());
        } finally {
            DateTimeZone.setDefault(deviceZone);
        }
    }
}
