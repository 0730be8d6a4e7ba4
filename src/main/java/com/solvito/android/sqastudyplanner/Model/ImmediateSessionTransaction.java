/*
 * Applies each session change straight to storage through EntityLoader, with no buffering or
 * rollback. Whole-session add and remove fan out to the per-entry methods, one save or delete per
 * ExamSession.
 */
package com.solvito.android.sqastudyplanner.Model;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.util.Log;

public class ImmediateSessionTransaction implements SessionTransaction
{
    private final static String TAG = Log.generateTag("sqa", ImmediateSessionTransaction.class);

    private final EntityLoader entityLoader;

    public ImmediateSessionTransaction(EntityLoader entityLoader)
    {
        this.entityLoader = entityLoader;
    }

    @Override
    public void addSession(Session sessionToAdd) {
        for (ExamSession session : sessionToAdd.examSessionList) {
            addExamSession(session);
        }
    }

    @Override
    public void removeSession(Session sessionToRemove) {
        for (ExamSession session : sessionToRemove.examSessionList) {
            removeExamSession(session);
        }
    }

    @Override
    public void addExamSession(ExamSession session)
    {
        // An entry with no subject id takes its exam's subjectId before saving so the stored row
        // keeps a subject link; a general entry with subjectId 0 is saved as is.
        if (0 == session.subjectId)
        {
            if (null != session.getExam())
            {
                session.subjectId = session.getExam().subjectId;
            }
        }
        entityLoader.saveExamSession(session);
    }

    @Override
    public void removeExamSession(ExamSession session)
    {
        entityLoader.deleteExamSession(session);
    }
}
