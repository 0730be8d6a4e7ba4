package data;

import org.joda.time.LocalDate;

/**
 * A planned study session: its subject, its length in minutes and its day.
 */
public final class Session
{
    public final long oid;
    public final String subject;
    public final int studyLength;
    public final LocalDate date;

    public Session(long oid, String subject, int studyLength, LocalDate date)
    {
        this.oid = oid;
        this.subject = subject;
        this.studyLength = studyLength;
        this.date = date;
    }

    // Equal sessions collapse in the Sets the repository returns.
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof Session))
        {
            return false;
        }
        Session session = (Session) other;
        return oid == session.oid && studyLength == session.studyLength
                && subject.equals(session.subject) && date.equals(session.date);
    }

    @Override
    public int hashCode()
    {
        return ((int) (oid ^ (oid >>> 32)) * 31 + subject.hashCode()) * 31 + date.hashCode();
    }
}
