/*
 * Stores one day's study for a subject, optionally tied to one exam; with no exam the entry is
 * general study. The setters keep the stored subjectId and examId in step with the in-memory
 * subject and exam references. The derived values (subject, last study date, display name) prefer
 * the exam over the directly held subject. The session back-reference and toDelete flag carry no
 * DatabaseField annotation; Session sets them when it adopts an entry or rejects a stored one.
 */
package com.solvito.android.sqastudyplanner.Model;

import com.solvito.android.database.DatabaseField;
import com.solvito.android.database.Entity;

import java.util.Date;

public class ExamSession extends Entity
{
    @DatabaseField
    public Date date; //individual days

    @DatabaseField
    public long subjectId;

    @DatabaseField
    public int studyLength;

    @DatabaseField
    public long examId; //if exam is null then it is general study that day.

    //This is set to 1 if the study has been completed, 0 otherwise.
    @DatabaseField
    public int completed;

    private Exam exam;
    private Subject subject;

    private Session session;

    private boolean toDelete;

    public ExamSession()
    {
        super();
    }

    public ExamSession(Date date)
    {
        this.date = date;
    }

    /**
     * The exam must be non-null here because its oid is copied into examId; the subject goes
     * through setSubject so subjectId stays in step.
     */
    public ExamSession(Date date, Subject subject, int studyLength, Exam exam)
    {
        this.date = date;
        this.setSubject(subject);
        this.studyLength = studyLength;
        this.exam = exam;
        this.examId = exam.getOid();
    }

    /**
     * When an exam is attached, its subject wins over the directly set one, so the two can differ
     * if they were set separately.
     */
    public Subject getSubject() {
        return exam != null ? exam.getSubject() : subject;
    }

    public int getStudyLength() {
        return studyLength;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
        if (null != subject)
        {
            this.subjectId = subject.getOid();
        }
        else
        {
            this.subjectId = 0;
        }
    }

    public Exam getExam() {
        return exam;
    }

    /**
     * General entries fall back to the subject's last study date; Session.addExamSession compares
     * this with the entry's date to accept, refuse or flag it.
     */
    public Date lastStudyDate()
    {
        return exam != null ? exam.lastStudyDate() : subject.lastStudyDate();
    }

    /**
     * Set by Session.addExamSession when a stored entry falls after its last study date.
     */
    public void setToDelete() {
        toDelete = true;
    }

    public boolean isToDelete() {
        return toDelete;
    }

    /**
     * General entries read as the subject name followed by "General Study"; exam entries use only
     * the exam's name, with no subject prefix.
     */
    public String name() {
        String subjectName = getSubject().getName() + " - ";
        String realName = isGeneralSession() ? subjectName + "General Study" : exam.name;
        return realName;
    }

    public boolean isGeneralSession() {
        return exam == null;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Updates only when a different instance is passed; null resets examId to 0 and makes
     * isGeneralSession true.
     */
    public void setExam(Exam exam) {

        if (this.exam != exam)
        {
            this.exam = exam;
            if (null != exam)
            {
                this.examId = exam.getOid();
            }
            else
            {
                this.examId = 0;
            }
        }
    }

    @Override
    public String toString() {
        return "[" + oid + "]" + "Date: " + date
                + ", subject(" + subject + ")-id: " + subjectId
                + ", studyLength: " + studyLength
                + ", exam(" + exam + ")-id: " + examId;
    }
}
