/*
 * Adapts the entity loader's sessions into share events: each session's subject and study length
 * are carried over and its date becomes start and end times through the timezone modifier. The
 * date set is passed through unchanged, so sessionEventsFor should be given only those dates, as
 * the loader's per-date lookup requires. Events are rebuilt on every call.
 */
package share;

import data.Session;
import data.SessionShareEvent;

import dates.DateTimezoneModifier;

import java.util.LinkedHashSet;
import java.util.Set;

import org.joda.time.LocalDate;

import repositories.EntityLoaderDataRepository;
import repositories.ShareEventDataRepository;

/**
 * Gives the plan's sessions as share events, each covering its session's whole day.
 */
public class SessionShareEventDataRepository implements ShareEventDataRepository
{
    private final DateTimezoneModifier dateTimezoneModifier;
    private final EntityLoaderDataRepository repository;

    public SessionShareEventDataRepository(DateTimezoneModifier dateTimezoneModifier,
                                           EntityLoaderDataRepository repository)
    {
        this.dateTimezoneModifier = dateTimezoneModifier;
        this.repository = repository;
    }

    @Override
    public Set<SessionShareEvent> sessionEvents()
    {
        return eventsFrom(repository.sessions());
    }

    @Override
    public Set<LocalDate> sessionEventDates()
    {
        return repository.sessionDates();
    }

    @Override
    public Set<SessionShareEvent> sessionEventsFor(LocalDate date)
    {
        return eventsFrom(repository.sessionsFor(date));
    }

    private Set<SessionShareEvent> eventsFrom(Set<Session> sessions)
    {
        // LinkedHashSet keeps the loader's iteration order, which becomes the calendar's event
        // order and its UID numbering.
        Set<SessionShareEvent> events = new LinkedHashSet<>();
        for (Session session : sessions)
        {
            events.add(new SessionShareEvent(session.subject, session.studyLength,
                    dateTimezoneModifier.startOf(session.date), dateTimezoneModifier.endOf(session.date)));
        }
        return events;
    }
}
