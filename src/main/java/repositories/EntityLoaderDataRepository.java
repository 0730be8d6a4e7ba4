/*
 * Read-only queries over the plan's sessions and exams, with per-date session lookups keyed by the
 * dates sessionDates() reports.
 */
package repositories;

import data.Session;
import data.SessionAndExamData;

import java.util.Set;

import org.joda.time.LocalDate;

public interface EntityLoaderDataRepository
{
    int getNumberOfExamsForToday();

    int getNumberOfSessionsForToday();

    SessionAndExamData getSessionAndExamData();

    Set<Session> sessions();

    /**
     * Only for dates from sessionDates().
     */
    Set<Session> sessionsFor(LocalDate date);

    Set<LocalDate> sessionDates();
}
