/*
 * Groups the study entries for one subject on one date, as held by a Slot. addExamSession checks a
 * new entry against its last study date and replaces any matching entry, optionally adding its
 * minutes. It then stamps the entry with this session's date and reports the change through an
 * optional SessionTransaction. setStudyLength rescales all entries to a new total rounded to a
 * 15-minute step and puts the rounding remainder on the first entry.
 */
package com.solvito.android.sqastudyplanner.Model;

import com.solvito.util.DateUtils;
import com.solvito.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {

    private static final String TAG = Log.generateTag("sqa", Session.class);

    public Subject subject;
    Date date;
    public List<ExamSession> examSessionList;

    public Session(Subject subject, Date date) {
        this.subject = subject;
        this.date = date;
        this.examSessionList = new ArrayList<ExamSession>();
    }

    public int studyLength() {
        int total = 0;
        for (ExamSession session : examSessionList) {
            total += session.studyLength;
        }
        return total;
    }

    /**
     * @throws Exception - Will throw an exception if the date of the Exam Session to add is
     *                     after the last study date of its exam or subject.
     */
    public void addExamSession(ExamSession newExamSession,
                               boolean extendSession,
                               SessionTransaction transaction) throws Exception {

        final Date lastStudy = newExamSession.lastStudyDate();
        if (null == lastStudy) throw new Exception("No LastExamDate");

        // An entry is out of range only when it falls after the last study date and not on the
        // same day, so an entry on the last study day itself is accepted whatever its time of day.
        final boolean lastStudyIsBeforeSessionDate = lastStudy.before(newExamSession.date);
        final boolean lastStudyIsOnSessionDate = DateUtils.datesAreForSameDay(lastStudy, newExamSession.date);

        if (lastStudyIsBeforeSessionDate
            && false == lastStudyIsOnSessionDate) {
            //NB If the exam session has an oid it is already in the database, and the session is therefore invalid.
            if (0 == newExamSession.getOid())
            {
                // A new, unsaved entry is refused outright with an Exception whose message starts
                // with the SessionDateLaterThanLastExamStudyDate tag.
                String errorString = "Cannot add a study session for ";
                errorString += newExamSession.getSubject().getName() + " on ";
                errorString += newExamSession.date + " as the last valid study date for ";
                errorString += newExamSession.getSubject().getName() + " is ";
                errorString += newExamSession.getSubject().lastStudyDate();

                throw new Exception("SessionDateLaterThanLastExamStudyDate : " + errorString);
            }
            else
            {
                // A stored entry is flagged for deletion instead of thrown on, and it is not added
                // to this session.
                newExamSession.setToDelete();
                Log.e(TAG, "Deleted session for " + newExamSession.name() + " as the study date " + newExamSession.date + " applies after the last study date of " + lastStudy);
            }
        }
        else {
            // An entry for a different subject is ignored: nothing is added and no transaction
            // call is made.
            if (subject.isSameSubjectAs(newExamSession.getSubject())) {

                // A matching entry is removed first, so the session holds at most one entry per
                // exam; with extendSession the old minutes carry over, so an existing 30 plus a
                // new 45 gives 75.
                ExamSession existingSession = sessionForExam(newExamSession.getExam());
                if (null != existingSession) {
                    if (extendSession) {
                        newExamSession.studyLength += existingSession.studyLength;
                    }
                    removeExamSession(existingSession, transaction);
                }

                newExamSession.setSession(this);
                // The date check above used the entry's own date; from here the entry takes this
                // session's date.
                newExamSession.date = this.date;
                examSessionList.add(newExamSession);

                // Without a transaction the change stays in memory only.
                if (transaction != null) {
                    transaction.addExamSession(newExamSession);
                }
            }
        }
    }

    /**
     * The back-reference is cleared and the transaction told before the entry leaves the list.
     */
    private void removeExamSession(ExamSession session, SessionTransaction transaction) {
        session.setSession(null);
        if (transaction != null) {
            transaction.removeExamSession(session);
        }
        examSessionList.remove(session);
    }

    /**
     * Returns the first match in list order. A general entry matches any non-null exam, and an
     * exam entry matches when isSameExamAs holds. For a null exam nothing matches, since
     * isSameExamAs returns false for null.
     */
    private ExamSession sessionForExam(Exam exam) {
        ExamSession existingSession = null;
        for (ExamSession session : examSessionList) {
            if (session.isGeneralSession() && exam != null) {
                existingSession = session;
                break;
            } else if (session.getExam() != null && session.getExam().isSameExamAs(exam)) {
                existingSession = session;
                break;
            }
        }
        return existingSession;
    }

    /**
     * Example: entries of 20 and 25 with a request of 30 give a multiplier of 30/45. The compound
     * assignment truncates 13.33 to 13 and 16.67 to 16, totalling 29, so the first entry gains the
     * missing 1 and becomes 14. An empty session is left unchanged.
     */
    public void setStudyLength(long minutes) {
        minutes = nearestIntervalForMinutes(minutes);
        double currentStudyLength = studyLength();
        double multiplyBy = ((double) minutes) / currentStudyLength;
        for (ExamSession session : examSessionList) {
            session.studyLength *= multiplyBy;
        }

        // the first session's length is increased or decreased by the rounding error
        if (examSessionList.size() > 0) {
            long difference = minutes - studyLength();
            ExamSession examSession = examSessionList.get(0);
            examSession.studyLength += difference;
        }
    }

    /**
     * Rounds to the nearest multiple of 15: 22 becomes 15, 23 becomes 30, and 7 becomes 0.
     */
    private long nearestIntervalForMinutes(long minutes) {
        long correctedMinutes = minutes;
        if (isInvalidIntervalMinutes(minutes)) {
            double intervals = minutes / 15.0;
            correctedMinutes = 15 * Math.round(intervals);
        }
        return correctedMinutes;
    }

    private boolean isInvalidIntervalMinutes(long minutes) {
        return minutes % 15 != 0;
    }
}
