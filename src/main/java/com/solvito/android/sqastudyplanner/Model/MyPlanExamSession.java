/*
 * Adapts a study entry for the plan list, either copied from a stored ExamSession or built as a
 * new unsaved entry from a subject and date. Subject, length and completion are copied at
 * construction and then edited here, apart from the loaded ExamSession. That ExamSession is kept
 * only to supply the oid and to be handed back through its getter. getExam always returns null, so
 * these rows never stand for an exam itself.
 */
package com.solvito.android.sqastudyplanner.Model;

import java.util.Date;

public class MyPlanExamSession implements MyPlanItem
{
    private Subject subject;
    private int studyLength;
    private final Date date;
    private boolean completed;
    private ExamSession loadedExamSession;

    public MyPlanExamSession(ExamSession examSession)
    {
        this.subject = examSession.getSubject();
        this.studyLength = examSession.getStudyLength();
        this.date = examSession.getDate();
        // The stored integer flag maps 1 to true; any other value, including 0, reads as false.
        this.completed = examSession.completed == 1;
        loadedExamSession = examSession;
    }

    public MyPlanExamSession(Subject subject, Date date)
    {
        this.subject = subject;
        // With a null subject the length stays 0; otherwise it starts at the subject's preferred
        // session length.
        if (subject != null)
        {
            this.studyLength = subject.getPreferredSessionLength();
        }
        this.date = date;
        loadedExamSession = null;
    }

    @Override
    public Exam getExam() {
        return null;
    }

    @Override
    public Subject getSubject() {
        return subject;
    }

    @Override
    public int getStudyLength() {
        return studyLength;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public long getOid() {
        // Zero marks an entry with no stored ExamSession yet.
        return loadedExamSession != null ? loadedExamSession.getOid() : 0;
    }

    public ExamSession getLoadedExamSession() {
        return loadedExamSession;
    }

    @Override
    public int getSubjectCount() {
        return 0;
    }

    public void setStudyLength(int newStudyLength)
    {
        studyLength = newStudyLength;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public void setLoadedExamSession(ExamSession session)
    {
        loadedExamSession = session;
    }

    @Override
    public boolean getCompleted() {
        return completed;
    }

    @Override
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
