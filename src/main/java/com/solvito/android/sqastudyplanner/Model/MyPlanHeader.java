/*
 * Represents a date header row in the plan list, carrying only a date and a count of subjects for
 * that day. The other MyPlanItem accessors return null, zero or false, and setCompleted does
 * nothing.
 */
package com.solvito.android.sqastudyplanner.Model;

import java.util.Date;

public class MyPlanHeader implements MyPlanItem
{
    Date date;
    int subjectsCount; //Only required for headers

    public MyPlanHeader(Date date, int subjectsCount)
    {
        this.date = date;
        this.subjectsCount = subjectsCount;
    }

    @Override
    public Exam getExam() {
        return null;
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
        return date;
    }

    @Override
    public long getOid() {
        return 0;
    }

    @Override
    public int getSubjectCount() {
        return subjectsCount;
    }

    /**
     * Replaces the count given at construction; getSubjectCount returns whatever was last set.
     */
    public void setSubjectsCount(int newCount)
    {
        subjectsCount = newCount;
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
