/*
 * Maps the database layer's save outcomes onto the application's wider result set, which also
 * holds validation failures the database layer does not report.
 */
package com.solvito.android.sqastudyplanner.Model;

import com.solvito.android.database.SaveResult;

/**
 * Result codes for save operations. The first four mirror SaveResult,
 * the rest describe validation failures.
 */
public enum SQASaveResult
{
    SQASaveResultOK,
    SQASaveResultFailedOpenConnection,
    SQASaveResultFailedPrepareStatement,
    SQASaveResultFailedExecuteSave,
    SQASaveResultFailedEndBeforeStart,
    SQASaveResultFailedSplitsRequired,
    SQASaveResultFailedStartBeforeToday,
    SQASaveResultFailedNoStudies,
    SQASaveResultFailedAfterLastExam,
    SQASaveResultFailedWithSameName;

    /**
     * Translates by matching name: each of the four listed SaveResult constants maps to its
     * counterpart. A value not listed falls through the switch and yields null. A null argument
     * makes the switch throw NullPointerException.
     */
    public static SQASaveResult resultFromSaveResult(SaveResult saveResult)
    {
        SQASaveResult result = null;
        switch (saveResult)
        {
            case SaveResultOK :
            {
                result = SQASaveResultOK;
                break;
            }
            case SaveResultFailedOpenConnection :
            {
                result = SQASaveResultFailedOpenConnection;
                break;
            }
            case SaveResultFailedPrepareStatement :
            {
                result = SQASaveResultFailedPrepareStatement;
                break;
            }
            case SaveResultFailedExecuteSave :
            {
                result = SQASaveResultFailedExecuteSave;
                break;
            }
        }
        return result;
    }
}
