/*
 * Turns the repository's session events into iCalendar text: a fixed header, one VEVENT per event
 * with its dates as whole days and its escaped subject as the description, then the footer. Every
 * event in one build shares a single UTC stamp taken at the start of the call.
 */
package share;

import data.SessionShareEvent;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import repositories.ShareEventDataRepository;

/**
 * Writes the plan's sessions as an iCalendar file: one all-day event per session.
 */
public class CalendarContentBuilder implements StudyPlanShareContentBuilder
{
    /**
     * iCalendar lines end in CRLF, so every line goes through line() instead of a bare newline.
     */
    private static final String LINE_END = "\r\n";

    private final ShareEventDataRepository repository;

    public CalendarContentBuilder(ShareEventDataRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public String build()
    {
        String stamp = new DateTime(DateTimeZone.UTC).toString("yyyyMMdd'T'HHmmss'Z'");

        StringBuilder ics = new StringBuilder();
        line(ics, "BEGIN:VCALENDAR");
        line(ics, "VERSION:2.0");
        line(ics, "PRODID:-//sqastudyplanner//EN");
        line(ics, "CALSCALE:GREGORIAN");

        int number = 0;
        for (SessionShareEvent sessionEvent : repository.sessionEvents())
        {
            String start = sessionEvent.startDate.toString("yyyyMMdd");
            line(ics, "BEGIN:VEVENT");
            // The running counter keeps UIDs distinct within one file even when two events start
            // the same day, e.g. 20300615-1 and 20300615-2.
            line(ics, "UID:" + start + "-" + (++number) + "@sqastudyplanner");
            line(ics, "DTSTAMP:" + stamp);
            line(ics, "DTSTART;VALUE=DATE:" + start);
            line(ics, "DTEND;VALUE=DATE:" + sessionEvent.endDate.toString("yyyyMMdd"));
            line(ics, "SUMMARY:Study Session");
            line(ics, "DESCRIPTION:" + text(sessionEvent.subject));
            line(ics, "END:VEVENT");
        }

        line(ics, "END:VCALENDAR");
        return ics.toString();
    }

    private static void line(StringBuilder ics, String line)
    {
        ics.append(line).append(LINE_END);
    }

    /**
     * iCalendar text values escape backslashes, semicolons, commas and line breaks.
     */
    private static String text(String value)
    {
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }
}
