package com.solvito.android.sqastudyplanner.Model;

/**
 * Tracks additions and removals of Sessions,
 * The underlying implementation might immediately commit this to the database,
 * or it might do something else
 */
public interface SessionTransaction
{
    void addSession(Session sessionToAdd);
    void removeSession(Session sessionToRemove);
    /**
     * Session calls these for single entries when it adds or replaces an exam session.
     */
    void addExamSession(ExamSession session);
    void removeExamSession(ExamSession session);
}
