/*
 * Models a subject that owns a list of exams, a preferred session length and a priority weight,
 * and tells registered DirtyListener objects when name, length or priority really change.
 * Scheduling dates come from its exams: the last exam date, and the day before it as the last
 * study date. priorityRatio divides the priority by the total held in the shared Subjects
 * collection. isSameSubjectAs matches saved subjects by oid and unsaved ones by name and exams, so
 * copies and fresh input can be matched to stored rows.
 */
package com.solvito.android.sqastudyplanner.Model;

import com.solvito.android.database.DatabaseField;
import com.solvito.android.database.Entity;
import com.solvito.android.sqastudyplanner.PlanBuilder.DirtyListener;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.android.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Subject extends Entity
{
    static final int kSubjectDefaultPreferredSessionLength = 60;

    @DatabaseField
    public String name;
    @DatabaseField
    public int preferredSessionLength = kSubjectDefaultPreferredSessionLength;
    @DatabaseField
    public long priority = 50;

    /**
     * Starts true; markSubjectAsDirty sets it, and nothing shown here clears it.
     */
    boolean dirty = true;
    /**
     * Back-reference read by priorityRatio(); a copy shares it with the original.
     */
    Subjects subjects;

    private List<Exam> exams = new ArrayList<Exam>();
    List<DirtyListener> dirtyListeners = new ArrayList<DirtyListener>();

    public Subject()
    {
    }

    public Subject(String name)
    {
        this(name, kSubjectDefaultPreferredSessionLength);
    }

    public Subject(String name, int preferredSessionLength)
    {
        this.name = name;
        this.preferredSessionLength = preferredSessionLength;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // The null check lets the first name be set; listeners hear only about a real change.
        if (this.name == null || !this.name.equals(name))
        {
            this.name = name;

            markSubjectAsDirty();
        }
    }

    public int getPreferredSessionLength()
    {
        return preferredSessionLength;
    }

    public void setPreferredSessionLength(int preferredSessionLength)
    {
        if (this.preferredSessionLength != preferredSessionLength)
        {
            this.preferredSessionLength = preferredSessionLength;

            markSubjectAsDirty();
        }
    }

    public long getPriority()
    {
        return priority;
    }

    public void setPriority(long updatedPriority)
    {
        if (priority != updatedPriority)
        {
            priority = updatedPriority;
            this.markSubjectAsDirty();
        }
    }

    private void markSubjectAsDirty()
    {
        dirty = true;

        for (DirtyListener dl : dirtyListeners)
        {
            dl.itemWasMarkedAsDirty(this);
        }
    }

    public Date lastStudyDate()
    {
        // The day before the latest exam, or null when there are no exams.
        Date date = lastExamDate();
        if (date != null)
        {
            return DateUtils.getDateByAddingDays(date, -1);
        }
        else
        {
            return null;
        }
    }

    public Date lastExamDate()
    {
        Date lastExamDate = null;

        for (Exam exam : exams)
        {
            // Strict after() keeps the first of several exams on the same latest date.
            if (lastExamDate == null || exam.date.after(lastExamDate))
            {
                lastExamDate = exam.date;
            }
        }

        return lastExamDate;
    }

    public Subject copy()
    {
        // Exams are copied one by one; dirty listeners are not. The oid is kept, so the copy still
        // counts as the same subject under isSameSubjectAs.
        Subject subjectCopy = new Subject();

        subjectCopy.name = this.name;
        subjectCopy.preferredSessionLength = this.preferredSessionLength;
        subjectCopy.priority = this.priority;
        subjectCopy.exams = new ArrayList<Exam>();
        for (Exam exam : exams)
        {
            subjectCopy.exams.add(exam.copy());
        }

        subjectCopy.subjects = this.subjects;
        subjectCopy.oid = this.oid;

        return subjectCopy;
    }

    public void removePastExams(Date todayDate)
    {
        // Past exams are gathered first and removed after the loop, so the list is not changed
        // while it is being iterated. An exam is past when its last study date falls before the
        // start of today.
        List<Exam> pastExams = new ArrayList<Exam>();
        for (Exam exam : exams)
        {
            if (exam.lastStudyDate().before(DateHelper.getStartOfDate(todayDate)))
            {
                pastExams.add(exam);
            }
        }
        exams.removeAll(pastExams);
    }

    public int examCount()
    {
        return exams.size();
    }

    public List<Exam> getExams()
    {
        return exams;
    }

    public double priorityRatio()
    {
        return priorityRatio(subjects);
    }

    public double priorityRatio(Subjects subjects)
    {
        int totalPriority = subjects.totalPriority();
        // A zero total returns 0 instead of dividing by zero. Otherwise, for example, priority 50
        // out of a total of 200 gives 0.25.
        if (totalPriority == 0)
        {
            return 0;
        }

        return (double) priority / totalPriority;
    }

    public boolean isSameSubjectAs(Object object)
    {
        boolean same = false;

        if (object == null)
        {
            same = false;
        }
        else if (this == object)
        {
            same = true;
        }
        else
        {
            Subject otherSubject = (Subject) object;

            // Saved subjects match on equal non-zero oids. Two unsaved subjects (oid 0) match when
            // their names are equal ignoring case and their exams match pairwise in list order;
            // for example "Maths" and "maths" with matching exams are the same. Any other oid
            // pairing does not match.
            if (oid != 0 && oid == otherSubject.oid)
            {
                same = true;
            }
            else if ((oid == 0 && otherSubject.oid == 0) || (oid == otherSubject.oid))
            {
                if (oid == 0 && otherSubject.oid == 0)
                {
                    boolean namesAreSame = this.name.equalsIgnoreCase(otherSubject.name);
                    boolean examsAreSame = exams.size() == otherSubject.exams.size();

                    if (examsAreSame)
                    {
                        for (int i = 0; i < exams.size(); i++)
                        {
                            examsAreSame = examsAreSame && exams.get(i).isSameExamAs(otherSubject.exams.get(i));
                        }
                    }

                    same = namesAreSame && examsAreSame;
                }
            }
        }

        return same;
    }

    public Exam examWithName(String name)
    {
        for (Exam exam : exams)
        {
            // The name match ignores case; the first match wins, and null is returned when nothing
            // matches.
            if (exam.name.equalsIgnoreCase(name))
            {
                return exam;
            }
        }

        return null;
    }

    public void addDirtyListener(DirtyListener dl)
    {
        dirtyListeners.add(dl);
    }

    public void removeDirtyListener(DirtyListener dl)
    {
        dirtyListeners.remove(dl);
    }

    public void removeExam(Exam examToRemove)
    {
        if (exams.contains(examToRemove))
        {
            // The exam's link back to this subject is cleared before the exam leaves the list; an
            // exam that is not listed is left untouched.
            examToRemove.setSubject(null);
            exams.remove(examToRemove);
        }
    }

    public void setExams(List<Exam> exams)
    {
        // The given list itself becomes this subject's exam list, and each exam is pointed back at
        // this subject. Listeners are not notified.
        this.exams = exams;

        for (Exam exam : exams)
        {
            exam.setSubject(this);
        }
    }

    public boolean containsExam(Exam examToCheckFor)
    {
        for (Exam exam : exams)
        {
            // Uses isSameExamAs rather than identity, so an equivalent exam object also counts as
            // contained.
            if (exam.isSameExamAs(examToCheckFor))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString()
    {
        return "Name: " + name + ", Pref: " + preferredSessionLength + ", Prio: " + priority;
    }
}
