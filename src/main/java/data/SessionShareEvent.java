package data;

import org.joda.time.DateTime;

/**
 * A study session as shared outside the app: its subject, its length in minutes and the day it
 * covers, from startDate to endDate.
 */
public final class SessionShareEvent
{
    public final String subject;
    public final int studyLength;
    public final DateTime startDate;
    public final DateTime endDate;

    public SessionShareEvent(String subject, int studyLength, DateTime startDate, DateTime endDate)
    {
        this.subject = subject;
        this.studyLength = studyLength;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
