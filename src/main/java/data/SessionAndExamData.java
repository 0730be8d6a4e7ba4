package data;

import java.util.Set;

import org.joda.time.LocalDate;

/**
 * The days of a plan that have a study session or an exam.
 */
public final class SessionAndExamData
{
    public final Set<LocalDate> sessionAndExamDates;

    public SessionAndExamData(Set<LocalDate> sessionAndExamDates)
    {
        this.sessionAndExamDates = sessionAndExamDates;
    }
}
