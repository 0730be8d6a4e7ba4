/*
 * Holds one study plan: its stored fingerprints, the subjects and study blocks it is built from,
 * and the slot collection and builder that produce it. configureForPlanGeneration must run first,
 * because it wires the transaction, slot collection and a ReversePlanBuilder around the given
 * inputs. rebuild then clears future sessions, asks the builder for a new plan and, when the
 * builder does not report failure, stores fresh fingerprints of the inputs.
 * subjectsAndStudyBlocksUnchanged compares those stored fingerprints with freshly computed ones. A
 * cancelled flag is kept so that a cancel asked for before configuration still reaches the
 * builder.
 */
package com.solvito.android.sqastudyplanner.Model;

import com.solvito.android.database.DatabaseField;
import com.solvito.android.database.Entity;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.PlanBuilder.PlanBuilder;
import com.solvito.android.sqastudyplanner.PlanBuilder.ReversePlanBuilder;
import com.solvito.android.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyPlan extends Entity
{
    // Fingerprints
    @DatabaseField
    public String studyBlocksFingerprint = StudyPlan.EMPTY_STUDYBLOCKS_FINGERPRINT;
    @DatabaseField
    public String subjectsFingerprint = StudyPlan.EMPTY_STUDYBLOCKS_FINGERPRINT;

    /**
     * Null until configureForPlanGeneration sets it, together with the other working fields below.
     */
    private Subjects subjects;
    private StudyBlocks studyBlocks;
    private SlotCollection slotCollection;
    private PlanBuilder planBuilder;
    private SessionTransaction transaction;
    private boolean cancelled;
    private boolean isDirty;

    static final String EMPTY_STUDYBLOCKS_FINGERPRINT = "EMPTY_FINGERPRINT";
    static final String INVALID_FINGERPRINT = "INVALID_FINGERPRINT";

    public Subjects getSubjects()
    {
        return subjects;
    }

    public StudyBlocks getStudyBlocks()
    {
        return studyBlocks;
    }

    public SlotCollection getSlotCollection()
    {
        return slotCollection;
    }

    /**
     * The slot collection is given this plan plus the same entity loader and transaction, so its
     * database work goes through the transaction created here.
     */
    public void configureForPlanGeneration(Subjects subjects, StudyBlocks studyBlocks, EntityLoader entityLoader) throws Exception
    {
        this.subjects = subjects;
        this.studyBlocks = studyBlocks;
        transaction = new ImmediateSessionTransaction(entityLoader);
        slotCollection = new SlotCollection(this, entityLoader, transaction);
        planBuilder = new ReversePlanBuilder();

        // A cancelBuild call made before a builder existed only set the flag; it is passed on to
        // the new builder here.
        if (cancelled)
        {
            planBuilder.cancelBuild();
        }
    }

    /**
     * The copy gets fresh collections from subjects.copy() and studyBlocks.copy(), its own
     * transaction and builder, a clear cancel flag and the default fingerprints.
     */
    public StudyPlan studyPlanWithIdenticalConfiguration(EntityLoader entityLoader) throws Exception
    {
        Subjects subjectsCopy = subjects.copy();
        StudyBlocks studyBlocksCopy = studyBlocks.copy();

        StudyPlan studyPlanCopy = new StudyPlan();
        studyPlanCopy.configureForPlanGeneration(subjectsCopy, studyBlocksCopy, entityLoader);

        return studyPlanCopy;
    }

    public Map<Date, List<Exam>> examsIndexedByLastStudySlotDate()
    {
        // Key is date of slot that is last for given exam
        Map<Date, List<Exam>> lastStudySlotExams = new HashMap<Date, List<Exam>>();

        for (Subject subject : subjects.subjects)
        {
            for (Exam exam : subject.getExams())
            {
                // An exam gets no entry when no day up to its last study date has study time.
                Date lastStudySlotDate = this.nextDateWithCapacityOnOrBeforeDate(exam.lastStudyDate());

                if (lastStudySlotDate != null)
                {
                    List<Exam> examsOnLastStudySlotDate = lastStudySlotExams.get(lastStudySlotDate);

                    // Exams whose last study slot falls on the same day end up in one shared list.
                    if (examsOnLastStudySlotDate == null)
                    {
                        examsOnLastStudySlotDate = new ArrayList<Exam>();
                    }

                    examsOnLastStudySlotDate.add(exam);
                    lastStudySlotExams.put(lastStudySlotDate, examsOnLastStudySlotDate);
                }
            }
        }

        return lastStudySlotExams;
    }

    private Date nextDateWithCapacityOnOrBeforeDate(Date fromDate)
    {
        // The search starts at the earlier of fromDate and the end of the last block, then walks
        // back one day at a time to the first block's start, that day included. For example, with
        // fromDate on the 10th and study time only on the 7th, the days 10, 9 and 8 return 0 and
        // the 7th is returned. studyBlocks.startDate() and endDate() are null when there are no
        // blocks, so this needs at least one block.
        Date currentDate = DateUtils.getEarliestDate(fromDate, studyBlocks.endDate());
        Date startDate = studyBlocks.startDate();

        while (currentDate.after(startDate) || DateUtils.datesAreForSameDay(currentDate, startDate))
        {
            if (studyBlocks.studyLengthOnDate(currentDate) > 0)
            {
                return currentDate;
            }

            // Each time we reach a slot with no capacity we move back one day...
            currentDate = DateUtils.getDateByAddingDays(currentDate, -1);
        }

        return null;
    }

    public Map<Date, List<Exam>> examsIndexedByLastStudySlotDateBeforeDates(Map<Date, List<Exam>> referenceExamsDates)
    {
        Map<Date, List<Exam>> lastStudySlotExams = new HashMap<Date, List<Exam>>();

        // For each reference date, find the last date with capacity before it
        for (Date lastStudySlotDate : referenceExamsDates.keySet())
        {
            // Each result key is the last day with study time strictly before the reference key.
            // When two keys lead to the same day, the list put for the key visited later replaces
            // the earlier one.
            List<Exam> exams = referenceExamsDates.get(lastStudySlotDate);

            // PREV DAY
            Date dayBeforeLastStudyDate = DateUtils.getDateByAddingDays(lastStudySlotDate, -1);
            Date previousStudySlotDateWithCapacity = nextDateWithCapacityOnOrBeforeDate(dayBeforeLastStudyDate);

            if (previousStudySlotDateWithCapacity != null)
            {
                // The exam list is copied so that later changes to the result do not alter the
                // reference map.
                lastStudySlotExams.put(previousStudySlotDateWithCapacity, new ArrayList<Exam>(exams));
            }
        }

        return lastStudySlotExams;
    }

    public boolean rebuild(Date todayDate)
    {
        // Earlier sessions are cleared only once a slot collection exists, that is, after
        // configureForPlanGeneration.
        if (this.slotCollection != null)
        {
            clearPlan(todayDate);
        }

        boolean planBuiltSuccessfully = false;

        if (isConfigurationValid())
        {
            planBuiltSuccessfully = planBuilder.buildPlan(this, todayDate);
            isDirty = true;
        }

        // When the configuration is invalid no build is tried, but the fingerprints of the current
        // inputs are still stored through the else branch.
        if (!planBuiltSuccessfully && isConfigurationValid())
        {
            // If the plan did not build successfully we clear it
            clearPlan(todayDate);
        }
        else
        {
            subjectsFingerprint = subjects.fingerprint();
            studyBlocksFingerprint = studyBlocks.fingerprint();
        }

        return planBuiltSuccessfully;
    }

    public void cancelBuild()
    {
        // Only the first call acts until clearCancelled resets the flag; fingerprints are
        // invalidated only when a builder already exists.
        if (!cancelled)
        {
            cancelled = true;

            if (planBuilder != null)
            {
                planBuilder.cancelBuild();
                invalidateFingerprints();
            }
        }
    }

    private boolean isConfigurationValid()
    {
        // A plan needs at least one subject and at least one study block.
        return subjects.size() > 0 && studyBlocks.size() > 0;
    }

    private void clearPlan(Date todayDate)
    {
        slotCollection.clearFutureSessions(todayDate);
        slotCollection.clearRemovedSubjects();
        slotCollection.removeRedundantSlots();

        invalidateFingerprints();
    }

    private void invalidateFingerprints()
    {
        subjectsFingerprint = INVALID_FINGERPRINT;
        studyBlocksFingerprint = INVALID_FINGERPRINT;
    }

    public boolean subjectsAndStudyBlocksUnchanged(Subjects subjects, StudyBlocks studyBlocks)
    {
        String currentSubjectsFingerprint = subjects.fingerprint();
        String currentStudyBlocksFingerprint = studyBlocks.fingerprint();

        // Stored values set by invalidateFingerprints or left at their defaults are compared
        // against freshly computed fingerprints here.
        return this.subjectsFingerprint.equals(currentSubjectsFingerprint) && this.studyBlocksFingerprint.equals(currentStudyBlocksFingerprint);
    }

    public void clearCancelled()
    {
        this.cancelled = false;
    }
}
