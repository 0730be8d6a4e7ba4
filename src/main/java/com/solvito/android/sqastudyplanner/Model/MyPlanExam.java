/*
 * Wraps an exam as a row for the plan list, exposing only the exam and its date. Subject is null,
 * and length, oid and count are zero. The completion flag is always false and ignores updates.
 */
package com.solvito.android.sqastudyplanner.Model;

import java.util.Date;

public class MyPlanExam implements MyPlanItem
{
    Exam exam;

    public MyPlanExam(Exam exam)
    {
        this.exam = exam;
    }

    @Override
    public Exam getExam() {
        return exam;
    }

    @Override
    public Subject getSubject() {
        return null;
    }

    @Override
    public int getStudyLength() {
        return 0;
    }

    @Override
    public Date getDate() {
        return exam.date;
    }

    @Override
    public long getOid() {
        return 0;
    }

    @Override
    public int getSubjectCount() {
        return 0;
    }

    @Override
    public boolean getCompleted() {
        return false;
    }

    @Override
    public void setCompleted(boolean completed) {
        return;
    }
}
