/*
 * Session share events, all at once or for one date, plus the dates that have them.
 */
package repositories;

import data.SessionShareEvent;

import java.util.Set;

import org.joda.time.LocalDate;

public interface ShareEventDataRepository
{
    Set<SessionShareEvent> sessionEvents();

    Set<LocalDate> sessionEventDates();

    Set<SessionShareEvent> sessionEventsFor(LocalDate date);
}
