package com.solvito.android.sqastudyplanner.Notifications;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.ExamSession;

import data.Session;
import data.SessionAndExamData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import repositories.EntityLoaderDataRepository;

/**
 * Provides an implementation of EntityLoaderDataRepository for interfacing
 * EntityLoader with the library code.
 */
public final class SQAEntityLoaderDataRepository implements EntityLoaderDataRepository {

    /**
     *  Returns number of exams for today in plan
     *
     * @return number of exams for today
     */
    @Override
    public int getNumberOfExamsForToday() {
        int count = 0;
        EntityLoader entityLoader = EntityLoader.getInstance();

        if (entityLoader != null) {
            List<Exam> exams = entityLoader.getExamsList();
            DateTime dateTime;
            for (Exam exam : exams) {
                dateTime = new DateTime(exam.date);
                // Both dates are compared as local dates in the default time zone, so an exam at
                // any time today counts.
                if (dateTime.toLocalDate().equals(new LocalDate())) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     *  Returns number of sessions for today in plan
     *
     * @return number of sessions for today
     */
    @Override
    public int getNumberOfSessionsForToday() {
        int count = 0;
        EntityLoader entityLoader = EntityLoader.getInstance();

        if (entityLoader != null) {
            Map<Date, List<ExamSession>> map = entityLoader.getExamSessionMap();
            Iterator<Date> it = map.keySet().iterator();
            Date date;

            while (it.hasNext()) {
                date = it.next();
                // Only the sessions under the first key that falls on today are counted. Other
                // keys for the same day are skipped.
                if (new DateTime(date).toLocalDate().equals(new LocalDate())) {
                    count = map.get(date).size();
                    break;
                }
            }
        }

        return count;
    }

    /**
     *  Provides data from which alarms can be set
     *
     * @return session and exam dates
     */
    @Override
    public SessionAndExamData getSessionAndExamData() {
        // A day that has both sessions and exams appears only once.
        Set<LocalDate> sessionAndExamDates = new HashSet<>();
        sessionAndExamDates.addAll(getSessionDates());
        sessionAndExamDates.addAll(getExamDates());
        return new SessionAndExamData(sessionAndExamDates);
    }

    /**
     *  Returns dates of all sessions
     *
     * @return session dates
     */
    private Set<LocalDate> getSessionDates() {
        Set<LocalDate> dates = new HashSet<>();
        // Unlike the count methods, this assumes EntityLoader.getInstance() is not null.
        List<ExamSession> sessions = EntityLoader.getInstance().getExamSessions();

        for (ExamSession session : sessions) {
            dates.add(new LocalDate(session.date));
        }

        return dates;
    }

    /**
     *  Returns dates of all exams
     *
     * @return exam dates
     */
    private Set<LocalDate> getExamDates() {
        Set<LocalDate> dates = new HashSet<>();
        List<Exam> exams = EntityLoader.getInstance().getExamsList();

        for (Exam exam : exams) {
            dates.add(new LocalDate(exam.date));
        }

        return dates;
    }

    /**
     *  Returns all sessions in plan
     *
     * @return sessions
     */
    @Override
    public Set<Session> sessions() {
        // A LinkedHashSet keeps the map's date order. A day with several Date keys is looked up
        // once for each key.
        Set<Session> result = new LinkedHashSet<>();

        LinkedHashMap<Date, List<ExamSession>> examSessionMap =
                EntityLoader.getInstance().getExamSessionMap();

        for (Date date : examSessionMap.keySet()) {
            result.addAll(sessionsFor(new LocalDate(date)));
        }
        return result;
    }

    /**
     *  Returns all sessions in plan for a date
     *
     * @param date the day to return sessions for
     * @return sessions on a date
     */
    @Override
    public Set<Session> sessionsFor(final LocalDate date) {
        Set<Session> result = new LinkedHashSet<>();
        List<ExamSession> sessions = new ArrayList<>();
        // A day with no sessions has no entry in the map.
        List<ExamSession> sessionsOnDate = convertMapToLocalDate(EntityLoader.getInstance().getExamSessionMap())
                .get(date);
        if (sessionsOnDate != null) {
            sessions.addAll(sessionsOnDate);
        }

        for (ExamSession session : sessions) {
            result.add(new Session(session.getOid(), session.getSubject().getName(),
                    session.studyLength, new LocalDate(date)));
        }
        return result;
    }

    /**
     *  Converts a map with date keys to a map with local date keys
     *
     * @param examSessionMap a map of dates to exam sessions
     * @return map of local dates to exam sessions
     */
    private LinkedHashMap<LocalDate, List<ExamSession>> convertMapToLocalDate(
            final LinkedHashMap<Date, List<ExamSession>> examSessionMap) {
        LinkedHashMap<LocalDate, List<ExamSession>> result = new LinkedHashMap<>();

        // Keys that fall on the same local day are merged into one entry, in map order.
        for (Map.Entry<Date, List<ExamSession>> entry : examSessionMap.entrySet()) {
            LocalDate localDate = new LocalDate(entry.getKey());

            if (!result.containsKey(localDate)) {
                result.put(localDate, entry.getValue());
            } else {
                result.get(localDate).addAll(entry.getValue());
            }
        }
        return result;
    }

    /**
     * Returns session dates in plan
     *
     * @return session dates
     */
    @Override
    public Set<LocalDate> sessionDates() {
        Set<LocalDate> result = new LinkedHashSet<>();
        // Several keys on the same day collapse into one local date.
        for (Date date : EntityLoader.getInstance().getExamSessionMap().keySet()) {
            result.add(new LocalDate(date));
        }
        return result;
    }
}
