package com.solvito.android.sqastudyplanner.Model;

import com.solvito.android.database.DatabaseField;
import com.solvito.android.database.Entity;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.android.util.DateUtils;

import java.util.Date;

/**
 * An exam entity. Only name, date and subjectId are stored; the Subject object is an in-memory
 * link kept in step with subjectId.
 */
public class Exam extends Entity
{
    @DatabaseField
    public String name;

    @DatabaseField
    public Date date;

    @DatabaseField
    public long subjectId;

    private Subject subject;

    private boolean dummyExam;

    public Exam()
    {
        super();
    }

    /**
     * The subject may be null here, which leaves subjectId at 0.
     */
    public Exam(String name, Date date, Subject subject)
    {
        this.name = name;
        this.date = date;
        if (subject != null)
        {
            this.subjectId = subject.getOid();
        }
        this.subject = subject;
        this.dummyExam = false;
    }

    /**
     * Unlike the three-argument constructor, this one needs a non-null subject.
     */
    public Exam(String name, Date date, Subject subject, boolean isDummy) {
        this.name = name;
        this.date = date;
        this.subjectId = subject.getOid();
        this.subject = subject;
        this.dummyExam = isDummy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(getClass() == o.getClass())) return false;

        Exam exam = (Exam) o;

        // An oid of 0 means the exam is not saved yet, so two unsaved exams never match by id.
        if (oid != 0 && oid == exam.oid) return true;

        // if either exam is from database, they can only ever be the same if
        // they have the same id (either same instance or exam from database),
        // which to get here means they haven't.
        if (oid != 0 || exam.oid != 0) return false;

        // Unsaved exams match by name, ignoring case, and by calendar day. For example, "Maths" at
        // 09:00 and "maths" at 15:00 on the same day are equal.
        final boolean namesAndDatesAreSame = name.equalsIgnoreCase(exam.name) && DateUtils.datesAreForSameDay(date, exam.date);

        return namesAndDatesAreSame;
    }

    /**
     * For example, an exam at 14:00 on the 10th gives 00:00 on the 9th.
     */
    public Date lastStudyDate()
    {
        // start of the day before the exam
        final Date examDateWithoutTime = DateHelper.getStartOfDate(DateUtils.getDateByAddingDays(date, -1));
        return examDateWithoutTime;
    }

    public Subject getSubject() {
        return subject;
    }

    /**
     * A null subject resets subjectId to 0.
     */
    public void setSubject(Subject subject) {
        this.subject = subject;
        subjectId = subject == null ? 0 : subject.getOid();
    }

    /**
     * This gives the same answer as equals: saved exams match by oid, unsaved exams by name and
     * day, and a saved exam never matches an unsaved one. A non-null argument must be an Exam,
     * since it is cast without a check.
     */
    public boolean isSameExamAs(Object other) {

        boolean isTheSame = false;

        if (other != null) {

            if (this == other) return true;

            //not the same instance,check for object id and properties
            Exam otherExam = (Exam) other;
            if (this.oid != 0 && this.oid == otherExam.oid)
            {
                isTheSame = true;
            }
            else if ((this.oid == 0 && otherExam.oid == 0) || this.oid == otherExam.oid)
            {
                if (this.oid == 0 && otherExam.oid == 0)
                {
                    final boolean namesAndDatesAreSame = this.name.equalsIgnoreCase(otherExam.name) && DateUtils.datesAreForSameDay(this.date, otherExam.date);
                    isTheSame = namesAndDatesAreSame;
                }
            }
        }
        return isTheSame;
    }

    public String fullName()
    {
        // Without a subject, only the exam name is shown.
        return subject != null ? subject.getName() + " - " + name : name;
    }

    /**
     * The subject must be set. Its priority is split evenly across its exams with integer
     * division, so priority 10 over 3 exams gives 3. With no exams, the whole priority is used.
     */
    public long priority() {
        return subject.examCount() == 0 ? subject.getPriority() : subject.getPriority() / subject.examCount();
    }

    /**
     * If this is true then the exam is not a real exam.
     *
     * @return boolean which identifies whether exam is dummy or not
     */
    public boolean isDummyExam() {
        return dummyExam;
    }

    @Override
    public String toString() {
        return fullName() + "(" + getOid() + ")";
    }

    /**
     * This is a shallow copy: the date and subject are the same objects as the original's. The oid
     * is kept, so the copy still matches the original by id.
     */
    public Exam copy() {
        Exam e = new Exam();
        e.name = this.name;
        e.date = this.date;
        e.dummyExam = this.dummyExam;
        e.subjectId = this.subjectId;
        e.subject = this.subject;

        e.oid = this.oid;

        return e;
    }
}
