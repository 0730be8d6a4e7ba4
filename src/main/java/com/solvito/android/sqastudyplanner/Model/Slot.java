/*
 * Holds one date's planned study as a list of per-subject Sessions, with a capacity in the same
 * minutes that free time is measured against. New entries go to the session for their subject, and
 * a session is created when none exists. Removals are reported to a SessionTransaction before the
 * session leaves the list.
 */
package com.solvito.android.sqastudyplanner.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Slot {

    public List<Session> sessions;
    public Date date;
    int capacity;
    StudyPlan studyPlan;

    public Slot(Date date, int capacity, StudyPlan plan) {
        this.date = date;
        this.capacity = capacity;
        this.studyPlan = plan;
        this.sessions = new ArrayList<Session>();
    }

    public int studyTime() {
        int total = 0;
        for (Session session : sessions) {
            total += session.studyLength();
        }
        return total;
    }

    public int freeCapacity() {
        // Goes negative when sessions exceed capacity; hasFreeCapacity treats zero or less as
        // full.
        return capacity - studyTime();
    }

    public int studyTimeForSubject(Subject forSubject) {
        int total = 0;
        for (Session session : sessions) {
            if (session.subject.isSameSubjectAs(forSubject)) {
                total += session.studyLength();
            }
        }
        return total;
    }

    public int studyTimeForExam(Exam exam) {
        int total = 0;
        for (Session session : sessions) {
            for (ExamSession examSession : session.examSessionList) {
                // A general session has no exam.
                if (!examSession.isGeneralSession() && examSession.getExam().isSameExamAs(exam)) {
                    total += examSession.studyLength;
                }
            }
        }
        return total;
    }

    public boolean hasFreeCapacity() {
        return freeCapacity() > 0;
    }

    public void addExamSession(ExamSession newExamSession, boolean extendSession, SessionTransaction transaction) throws Exception {

        // The entry is stamped with this slot's date before routing, so Session's last-study check
        // compares the slot date.
        newExamSession.date = date;
        // Sessions are matched by isSameSubjectAs, giving one session per subject in a slot.
        Session session = getSessionForSubject(newExamSession.getSubject());
        if (null == session) {
            session = new Session(newExamSession.getSubject(), date);
            sessions.add(session);
        }

        session.addExamSession(newExamSession, extendSession, transaction);
    }

    private Session getSessionForSubject(Subject subject) {
        Session output = null;
        for (Session session : sessions) {
            if (session.subject.isSameSubjectAs(subject)) {
                output = session;
                break;
            }
        }
        return output;
    }

    public void removeSession(Session session, SessionTransaction transaction) {
        // Unlike in Session, the transaction here must be non-null; it is called only for sessions
        // this slot holds.
        if (sessions.contains(session)) {
            transaction.removeSession(session);
            sessions.remove(session);
        }
    }

    public void removeSessionsWithTransaction(SessionTransaction transaction) {
        // Iterates over a copy because removeSession shrinks the list being walked.
        List<Session> sessionsCopy = new ArrayList<Session>(sessions);
        for (Session session : sessionsCopy) {
            removeSession(session, transaction);
        }
    }
}
