/*
 * Gives a common view of plan-list rows, implemented by header, exam and study-entry rows, each
 * defaulting fields it lacks.
 */
package com.solvito.android.sqastudyplanner.Model;

import java.util.Date;

public interface MyPlanItem {
    Exam getExam();
    Subject getSubject();
    int getStudyLength();
    Date getDate();
    long getOid();
    int getSubjectCount();
    boolean getCompleted();
    void setCompleted(boolean completed);
}
