/*
 * Fills a study plan's free slot time with exam sessions, walking slots backwards from the
 * collection's end date to today. buildPlan builds a pool copy of the plan without past exams,
 * then runs rebuildPlan once, and runs a second pass only if free capacity remains and no cancel
 * was requested. Each pass works out how much study time every subject and exam still needs and
 * keeps it in StudyTimeTracker maps held in instance fields. Per slot it rebuilds the active exams
 * and accumulates target times, then adds sessions for the exam furthest behind its target until
 * the slot is full or no exam is left. Sessions are attached to exams of the real plan and written
 * through a session transaction.
 */
package com.solvito.android.sqastudyplanner.PlanBuilder;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.ExamSession;
import com.solvito.android.sqastudyplanner.Model.ImmediateSessionTransaction;
import com.solvito.android.sqastudyplanner.Model.Session;
import com.solvito.android.sqastudyplanner.Model.SessionTransaction;
import com.solvito.android.sqastudyplanner.Model.Slot;
import com.solvito.android.sqastudyplanner.Model.SlotCollection;
import com.solvito.android.sqastudyplanner.Model.StudyPlan;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.Model.Subjects;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.android.util.DateUtils;
import com.solvito.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A study plan builder that fills slots with sessions starting from the last slot and moving
 * backwards to today. For each slot, exams whose last study date falls on that slot are preferred;
 * among the candidates, the exam of the subject furthest behind its target study time is chosen.
 */
public class ReversePlanBuilder implements PlanBuilder {
    private static final String TAG = Log.generateTag("sqa", ReversePlanBuilder.class);

    /**
     * Minutes in the shortest session; it also serves as the minimum session length below.
     */
    private static final int REVERSE_PLAN_BUILDER_SHORTEST_TEST_STUDY_PERIOD = 30;
    /**
     * Session lengths are rounded to multiples of this many minutes by roundStudyTime.
     */
    private static final int SESSION_MINUTE_INTERVAL = 15;
    private static final int MINIMUM_STUDY_TIME = REVERSE_PLAN_BUILDER_SHORTEST_TEST_STUDY_PERIOD;
    /**
     * Turns on the small-gap handling in rebuildPlan, which either shrinks the longest session in
     * the slot or gives the gap to that session's exam.
     */
    private static final boolean SHRINK_SESSIONS_TO_EXPAND_SMALL_GAPS = true;

    /**
     * Created anew by each buildPlan call; rebuildPlan passes it to slot.addExamSession and uses
     * it to save a shrunk session.
     */
    private SessionTransaction transaction;

    /**
     * Remaining study time per exam, keyed by Exam.fullName(). It drops as sessions are added and
     * can go negative, because rounding can give a session more time than the exam had left.
     */
    private StudyTimeTracker examsTimeTracker;
    /**
     * Remaining study time per subject, keyed by subject name and kept in step with
     * examsTimeTracker.
     */
    private StudyTimeTracker subjectsTimeTracker;
    /**
     * Rebuilt for each slot that has free capacity; the priority totals are the denominators of
     * the per-slot target shares.
     */
    private ArrayList<Exam> activeExams;
    private ArrayList<Subject> activeSubjects;
    private int totalExamPriority;
    private int totalSubjectPriority;
    /**
     * Target times add up over every slot visited in the pass, and completed times add up the
     * sessions placed. furthestBehindExamFrom compares the two.
     */
    private StudyTimeTracker targetExamTimes;
    private StudyTimeTracker completedExamTimes;
    private StudyTimeTracker targetSubjectTimes;
    private StudyTimeTracker completedSubjectTimes;
    /**
     * Exams and subjects with no time left in the current pass; each rebuildPlan call empties
     * them.
     */
    private ArrayList<Subject> unavailableSubjects;
    private ArrayList<Exam> unavailableExams;

    /**
     * Set by cancelBuild and checked between slots and between sessions. The next build that
     * starts, finishes or fails after a cancel clears it.
     */
    private boolean cancelBuildFlag = false;

    @Override
    public boolean buildPlan(StudyPlan studyPlan, Date todayDate) {
        boolean success = false;

        // Don't attempt to start a new build if we've been cancelled
        if (!cancelBuildFlag) {
            SlotCollection slotCollection = studyPlan.getSlotCollection();
            // The slot collection is resynced before any capacity or study time is read from it.
            slotCollection.resyncWithConfiguration();

            transaction = new ImmediateSessionTransaction(EntityLoader.getInstance());
            try {
                // Sessions go into studyPlan's slots, but the exams that are scheduled come from
                // this pool plan. Removing past exams here leaves the real plan's subjects as they
                // are.
                StudyPlan poolStudyPlan = studyPlan.studyPlanWithIdenticalConfiguration(EntityLoader.getInstance());
                poolStudyPlan.getSubjects().removePastExams(todayDate);

                // Build the plan first of all
                rebuildPlan(studyPlan, poolStudyPlan, false, todayDate);

                // Now run a second pass to use any capacity that is still free
                int freeCapacity = studyPlan.getSlotCollection().freeCapacityFromDate(DateHelper.getStartOfDate(todayDate));
                // The second pass runs only if capacity remains from the start of today and no
                // cancel was requested during the first pass.
                if (freeCapacity > 0 && !cancelBuildFlag) {
                    // Re-create the plan & cull existing exams
                    poolStudyPlan = studyPlan.studyPlanWithIdenticalConfiguration(EntityLoader.getInstance());
                    Subjects subjectsPool = poolStudyPlan.getSubjects().copy();
                    for(Subject subject : studyPlan.getSubjects().getSubjectsList()) {
                        for(Exam exam : subject.getExams()) {
                            subjectsPool.removeExamWithName(exam.name, subject.getName(), false);
                        }
                    }

                    // With secondPass true, exams that have no remaining tracked time can still
                    // become active, so leftover capacity gets used.
                    rebuildPlan(studyPlan, poolStudyPlan, true, todayDate);
                }
            } catch (Exception e) {
                // Any failure makes the build return false. subjectsSlotsWereBuiltWith is left
                // untouched, and a cancel is used up as when the build finishes.
                e.printStackTrace();
                cancelBuildFlag = false;

                return success;
            }

            // Reached after a pass finishes or is cancelled, but never after an exception.
            studyPlan.getSlotCollection().subjectsSlotsWereBuiltWith = studyPlan.getSubjects().getSubjectsList();

            // A cancelled build returns false and clears the flag.
            if (cancelBuildFlag) {
                cancelBuildFlag = false;
            } else {
                success = true;
            }
        } else {
            // A cancel made while no build ran is used up by this one, so a later build runs.
            cancelBuildFlag = false;
        }

        return success;
    }

    private void rebuildPlan(StudyPlan studyPlan, StudyPlan poolStudyPlan, boolean secondPass, Date todayDate) throws Exception {
        Log.d(TAG, "Rebuilding Plan - second pass: " + secondPass);
        // Reset per pass, so exams used up in the first pass can be scheduled again in the second.
        unavailableExams = new ArrayList<>();
        unavailableSubjects = new ArrayList<>();

        SlotCollection slotCollection = studyPlan.getSlotCollection();
        // The loop runs from the valid slot nearest the end date down to the valid slot nearest
        // the start of today, both bounds included.
        int lastSlotIndex = slotCollection.closestValidSlotIndexForDate(slotCollection.getEndDate());
        int firstSlotIndex = slotCollection.closestValidSlotIndexForDate(DateHelper.getStartOfDate(todayDate));
        Subjects subjectsPool = poolStudyPlan.getSubjects();

        // Used by candidateExamsFromExamsIndexedByLastStudySlotDate: exams whose last study slot
        // falls on the slot's date come first, then those whose latest slot before those dates
        // falls on it.
        Map<Date,List<Exam>> examsIndexedByLastStudySlotDate = poolStudyPlan.examsIndexedByLastStudySlotDate();
        Map<Date,List<Exam>> examsIndexedByPenultimateStudySlotDate = poolStudyPlan.examsIndexedByLastStudySlotDateBeforeDates(examsIndexedByLastStudySlotDate);

        // Calculate total available capacity
        Log.d(TAG, "Calculating study time");

        int totalStudyTime = slotCollection.studyTime();
        int totalFreeCapacity = slotCollection.freeCapacityFromDate(DateHelper.getStartOfDate(todayDate));
        // Study time already placed plus capacity still free. For example, 600 scheduled and 300
        // free minutes give 900, which is the base for each subject's share.
        int totalPotentialStudyTime = totalStudyTime + totalFreeCapacity;

        // Calculate study times for subjects and exams
        subjectsTimeTracker = subjectsTimeTrackerWithStudyPlan(studyPlan, slotCollection, subjectsPool, totalPotentialStudyTime);
        // The sum of the subject remainders is the denominator when the exams' share of free
        // capacity is worked out.
        int totalRemainingStudyTime = subjectsTimeTracker.totalStudyTime();
        examsTimeTracker = examsTimeTrackerWith(slotCollection, subjectsPool, totalFreeCapacity, subjectsTimeTracker, totalRemainingStudyTime, DateHelper.getStartOfDate(todayDate));
        // The sum of the per-exam remainders; if it is zero the pass ends without touching any
        // slot.
        int totalRemainingSubjectTime = examsTimeTracker.totalStudyTime();

        if (totalRemainingSubjectTime == 0) {
            return; // No more work to do
        }

        // Let's iterate through the slots going backwards
        targetExamTimes = new StudyTimeTracker();
        // These trackers start empty each pass and grow as slots are visited, so "behind" compares
        // totals from the last slot down to the current one.
        completedExamTimes = new StudyTimeTracker();
        targetSubjectTimes = new StudyTimeTracker();
        completedSubjectTimes = new StudyTimeTracker();

        Log.d(TAG, "Iterating through slots");
        for (int slotIndex = lastSlotIndex; slotIndex >= firstSlotIndex; slotIndex--) {
            // Checked once per slot. A cancel seen inside the session loop breaks out of it, and
            // this check then ends the pass.
            if (cancelBuildFlag) {
                Log.d(TAG, "Cancelling build");
                return;
            }

            Slot slot = slotCollection.slotAtIndex(slotIndex);

            // Update active exams
            if (!slot.hasFreeCapacity()) {
                // Full slots are skipped before the active lists are rebuilt, so the active lists
                // stay from the last slot that had room.
                continue;
            }
            // An exam is active at a slot if its last study date is on or after the slot's day, so
            // the set of active exams grows as the loop moves back in time.
            createActiveSubjectsAndExamsForSubjectsPool(subjectsPool, slot, secondPass);

            // Update time target and remaining for each of these for the current slot
            updateTargetStudyTimesForActiveExamsAtSlot(slot);

            // Exam targets and then subject targets are added once per slot, using the slot's free
            // capacity before any session in this loop is added.
            updateTargetStudyTimesForActiveSubjectAtSlot(slot);

            // Fill the slot with sessions until it is full or no exams remain
            while(availableExams().size() > 0 && slot.hasFreeCapacity()) {
                if (cancelBuildFlag) {
                    Log.d(TAG, "Cancelling build");
                    break;
                }
                Log.d(TAG, "Slot has capacity(" + slot.freeCapacity() + "), searching for a suitable exam for slot (" + slotIndex + "):" + slot.date);

                // 1) Filter out subjects/exams which shouldn't be added
                // Done with subjectsPool - we keep exams in the subjects pool until they're exhausted

                // 2) Pick the candidate exams for this slot
                List<Exam> candidateExams = candidateExamsFromExamsIndexedByLastStudySlotDate(examsIndexedByLastStudySlotDate, examsIndexedByPenultimateStudySlotDate, slot);

                // 3) Compare target and used study times for each candidate exam and select the relatively worst candidate
                Exam chosenExam = furthestBehindExamFrom(candidateExams, completedExamTimes, targetExamTimes, completedSubjectTimes, targetSubjectTimes);

                // The length is the preferred length, capped at the exam's remaining time, then
                // rounded, then capped at the slot's room. For example, preferred 60 and remaining
                // 40 give 40, which rounds to 45; with 50 free minutes the session is 45, with 20
                // free it is 20.
                int sessionStudyTime = chosenExam.getSubject().getPreferredSessionLength();
                int remainingStudyTime = (int) examsTimeTracker.studyTimeForKey(chosenExam.fullName());
                sessionStudyTime = Math.min(sessionStudyTime, remainingStudyTime);
                sessionStudyTime = roundStudyTime(sessionStudyTime);
                sessionStudyTime = Math.min(sessionStudyTime, slot.freeCapacity());

                // roundStudyTime keeps only zero at zero and raises every other value, negatives
                // included, to at least 30. So this break happens when the preferred length or the
                // remaining time is exactly zero, and the builder moves on to the next slot.
                if (sessionStudyTime <= 0) {
                    break; // Break out of the loop if there's no study time for the next study session
                }

                // After rounding, a length under the minimum can come only from the slot's free
                // capacity being less than 30 minutes.
                if (sessionStudyTime < MINIMUM_STUDY_TIME && SHRINK_SESSIONS_TO_EXPAND_SMALL_GAPS) {
                    // The session would be too short: either shrink the longest session in the slot
                    // to make room for a minimum length session, or give the time to that session's exam
                    Session longestSession = longestSessionAtSlot(slot);
                    // In an empty slot there is no longest session, and the short session is added
                    // as is.
                    if (longestSession != null) {
                        // The longest session is shrunk only if it is longer than the minimum and
                        // its subject prefers longer sessions than the chosen exam's subject.
                        if (longestSession.studyLength() > MINIMUM_STUDY_TIME && longestSession.subject.getPreferredSessionLength() > chosenExam.getSubject().getPreferredSessionLength()) {
                            // Shrink the longest session by the amount missing from the minimum length
                            long difference = REVERSE_PLAN_BUILDER_SHORTEST_TEST_STUDY_PERIOD - sessionStudyTime;
                            longestSession.setStudyLength(longestSession.studyLength() - difference);
                            transaction.addSession(longestSession);

                            // Update trackers
                            Exam examToAdjust = longestSession.examSessionList.get(0).getExam();
                            completedExamTimes.removeStudyTime(difference, examToAdjust.fullName());
                            examsTimeTracker.addStudyTime(difference, examToAdjust.fullName());
                            completedSubjectTimes.removeStudyTime(difference,examToAdjust.getSubject().getName());
                            subjectsTimeTracker.addStudyTime(difference,examToAdjust.getSubject().getName());
                            sessionStudyTime = MINIMUM_STUDY_TIME;
                        } else {
                            // Give the time to the exam of the longest session instead
                            chosenExam = longestSession.examSessionList.get(0).getExam();
                        }
                    }
                }

                // The session is attached to the real plan's exam, found by subject name and exam
                // name; dummy exams are used as they are.
                Subject originalPlanSubject =  studyPlan.getSubjects().subjectWithName(chosenExam.getSubject().getName());
                Exam originalPlanExam = chosenExam.isDummyExam() ? chosenExam : originalPlanSubject.examWithName(chosenExam.name);
                ExamSession newSession = new ExamSession(slot.date, null, sessionStudyTime, originalPlanExam);
                slot.addExamSession(newSession, true, transaction);

                // Update time counters for this exam and the parent subject
                completedExamTimes.addStudyTime(sessionStudyTime, chosenExam.fullName());
                examsTimeTracker.removeStudyTime(sessionStudyTime, chosenExam.fullName());
                completedSubjectTimes.addStudyTime(sessionStudyTime, chosenExam.getSubject().getName());
                subjectsTimeTracker.removeStudyTime(sessionStudyTime, chosenExam.getSubject().getName());

                // Update unavailableExams and unavailableSubjects
                remainingStudyTime = (int) examsTimeTracker.studyTimeForKey(chosenExam.fullName());
                if (remainingStudyTime <= 0) {
                    // Remove subject if it's exhausted
                    Subject subjectToRemoveExamFrom = chosenExam.getSubject();
                    // Once it is unavailable, the exam leaves availableExams and gets no more
                    // targets for the rest of this pass.
                    unavailableExams.add(chosenExam);
                    // The subject leaves the pool once every one of its exams is unavailable, so
                    // later slots stop activating it.
                    if (subjectToRemoveExamFrom.examCount() == numberOfUnavailableExamsForSubject(subjectToRemoveExamFrom)) {
                        subjectsPool.removeSubject(subjectToRemoveExamFrom);
                    }

                    // The subject stops getting targets once none of its exams is still available
                    // at this slot.
                    if (!subjectIsInActiveExams(subjectToRemoveExamFrom, availableExams())) {
                        unavailableSubjects.add(subjectToRemoveExamFrom);
                    }
                }
            }
        }
    }

    /*
     * PRIVATE HELPER METHODS
     */
    private static boolean subjectIsInActiveExams(Subject subject, List<Exam> activeExams) {
        // Subjects are compared by identity, not by name.
        for (Exam exam : activeExams) {
            if (exam.getSubject() == subject) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts by subject identity, the same way subjectIsInActiveExams compares.
     */
    private int numberOfUnavailableExamsForSubject(Subject subject) {
        int numberOfExam = 0;
        for (Exam exam : unavailableExams) {
            numberOfExam += exam.getSubject() == subject ? 1 : 0;
        }
        return numberOfExam;
    }

    /**
     * On a tie the earlier session is kept; an empty slot gives null.
     */
    private Session longestSessionAtSlot(Slot slot) {
        Session longestSession = null;
        for (Session session : slot.sessions) {
            if (longestSession == null || session.studyLength() > longestSession.studyLength()) {
                longestSession = session;
            }
        }

        return longestSession;
    }

    // Raises the time to the minimum and rounds it to the nearest session interval
    private int roundStudyTime(int sessionStudyTime) {
        // Zero stays 0; any other value is raised to 30 and rounded to the nearest multiple of 15.
        // For example, 20 becomes 30, 52 becomes 45, 53 becomes 60, and -5 becomes 30.
        return sessionStudyTime == 0 ? 0 : ((Math.max(sessionStudyTime, MINIMUM_STUDY_TIME) + (SESSION_MINUTE_INTERVAL / 2)) / SESSION_MINUTE_INTERVAL) * SESSION_MINUTE_INTERVAL;
    }

    /**
     * The subject with the largest target minus completed time among the candidates is picked
     * first. Then, among that subject's candidate exams, the exam with the largest gap is picked.
     * On ties the first in list order wins, and an empty list gives null.
     */
    private static Exam furthestBehindExamFrom(List<Exam> candidateExams, StudyTimeTracker completedExamTimes, StudyTimeTracker targetExamTimes, StudyTimeTracker completedSubjectTimes, StudyTimeTracker targetSubjectTimes) {
        Subject furthestBehindSubject = null;
        long furthestBehindBy = 0;
        for (Exam exam: candidateExams) {
            long behindBy = completedSubjectTimes.studyTimeOffsetForKey(exam.getSubject().getName(), targetSubjectTimes);
            if (furthestBehindSubject == null || behindBy > furthestBehindBy) {
                furthestBehindBy = behindBy;
                furthestBehindSubject = exam.getSubject();
            }
        }

        Exam furthestBehindExam = null;
        // The gap is reset so the exam stage doesn't inherit the subject stage's largest gap.
        furthestBehindBy = 0;
        for (Exam exam: candidateExams) {
            if (exam.getSubject() != furthestBehindSubject) {
                continue;
            }

            long behindBy = completedExamTimes.studyTimeOffsetForKey(exam.fullName(), targetExamTimes);
            if (furthestBehindExam == null || behindBy > furthestBehindBy) {
                furthestBehindBy = behindBy;
                furthestBehindExam = exam;
            }
        }

        return furthestBehindExam;
    }

    /**
     * The map lookup uses the slot's exact Date as the key. Only if both date-indexed lists are
     * missing or empty does every available exam become a candidate.
     */
    private List<Exam> candidateExamsFromExamsIndexedByLastStudySlotDate(Map<Date, List<Exam>> examsIndexedByLastStudySlotDate, Map<Date, List<Exam>> examsIndexedByPenultimateStudySlotDate, Slot slot) {
        List<Exam> examsWithLastStudyDateAtCurrentSlot = examsIndexedByLastStudySlotDate.get(slot.date);
        List<Exam> candidateExams;
        if (examsWithLastStudyDateAtCurrentSlot == null || examsWithLastStudyDateAtCurrentSlot.size() == 0) {
            List<Exam> examsWithPenultimateStudyDateAtCurrentSlot = examsIndexedByPenultimateStudySlotDate.get(slot.date);
            if (examsWithPenultimateStudyDateAtCurrentSlot != null && examsWithPenultimateStudyDateAtCurrentSlot.size() > 0) {
                candidateExams = examsWithPenultimateStudyDateAtCurrentSlot;
            } else {
                candidateExams = availableExams();
            }
        } else {
            candidateExams = examsWithLastStudyDateAtCurrentSlot;
        }

        return candidateExams;
    }

    /**
     * A new list is made on each call, and removeAll matches exams with equals.
     */
    private List<Exam> availableExams() {
        ArrayList<Exam> availableExams = new ArrayList<>(activeExams);
        availableExams.removeAll(unavailableExams);

        return availableExams;
    }

    /**
     * Each available active subject gets slot free capacity times priority over the total
     * priority, capped at its remaining time. For example, priority 2 of a total of 5 with 120
     * free minutes gives 48; with 30 minutes remaining, 30 is added.
     */
    private void updateTargetStudyTimesForActiveSubjectAtSlot(Slot slot) {
        for (Subject subject : activeSubjects) {
            if (unavailableSubjects.contains(subject)) {
                continue;
            }

            double subjectPriorityPercentageForSlot = ((double) subject.getPriority()) / totalSubjectPriority;
            long subjectStudyTime = (long) (slot.freeCapacity() * subjectPriorityPercentageForSlot);
            long remainingSubjectTime = subjectsTimeTracker.studyTimeForKey(subject.getName());
            subjectStudyTime = Math.min(subjectStudyTime, remainingSubjectTime); // Cap at the remaining subject time

            targetSubjectTimes.addStudyTime(subjectStudyTime, subject.getName());
        }
    }

    /**
     * This is the exam version of the subject share: free capacity times exam priority over total
     * exam priority, capped at the exam's remaining time and added to its running target.
     */
    private void updateTargetStudyTimesForActiveExamsAtSlot(Slot slot) {
        for (Exam exam : activeExams) {
            if (unavailableExams.contains(exam)) {
                continue;
            }

            double examPriorityPercentageForSlot = ((double) exam.priority()) / totalExamPriority;
            long examStudyTime = (long) (slot.freeCapacity() * examPriorityPercentageForSlot);
            long remainingExamTime = examsTimeTracker.studyTimeForKey(exam.fullName());
            examStudyTime = Math.min(examStudyTime, remainingExamTime); // Cap at the remaining exam time

            targetExamTimes.addStudyTime(examStudyTime, exam.fullName());
        }
    }

    /**
     * totalExamPriority and totalSubjectPriority are summed only over exams and subjects that
     * qualify for this slot.
     */
    private void createActiveSubjectsAndExamsForSubjectsPool(Subjects subjectsPool, Slot slot, boolean secondPass) {
        activeExams = new ArrayList<>();
        activeSubjects = new ArrayList<>();
        totalExamPriority = 0;
        totalSubjectPriority = 0;

        for (Subject subject : subjectsPool.getSubjectsList()) {
            boolean subjectIsActive = false;
            for (Exam exam : subject.getExams()) {
                boolean isDueForSlot = exam.lastStudyDate().after(slot.date) || DateUtils.datesAreForSameDay(exam.lastStudyDate(), slot.date);
                boolean examHasRemainingStudyTime = examsTimeTracker.hasStudyTimeForKey(exam.fullName());

                if (!isDueForSlot || (!examHasRemainingStudyTime && !secondPass)) {
                    continue;
                }

                activeExams.add(exam);
                totalExamPriority += exam.priority();

                subjectIsActive = true;
            }

            if (subjectIsActive) {
                activeSubjects.add(subject);
                totalSubjectPriority += subject.getPriority();
            }
        }
    }

    /**
     * An exam's remaining time is the subject's share of the remaining total, split evenly across
     * its exams, times the free capacity, minus the time already scheduled for the exam from the
     * start date. For example, 300 of 900 across 3 exams gives 1/9; with 450 free minutes that is
     * 50, and with 20 already scheduled the remaining time is 30.
     */
    private StudyTimeTracker examsTimeTrackerWith(SlotCollection slotCollection, Subjects subjectsPool, int totalFreeCapacity, StudyTimeTracker subjectsTimeTracker, int totalRemainingStudyTime, Date startDate) {
        StudyTimeTracker remainingExamTimes = new StudyTimeTracker();

        for (Subject poolSubject : subjectsPool.getSubjectsList()) {
            long remainingSubjectTime = subjectsTimeTracker.studyTimeForKey(poolSubject.getName());
            double subjectPriorityPercentage = ((double) remainingSubjectTime) / totalRemainingStudyTime;

            double examPriorityPercentage = subjectPriorityPercentage / poolSubject.examCount();
            int targetExamStudyTime = (int) (totalFreeCapacity * examPriorityPercentage);
            for (Exam exam : poolSubject.getExams()) {
                int currentExamStudyTime = slotCollection.studyTimeForExamBetweenDates(exam, startDate, slotCollection.getEndDate());
                int remainingExamStudyTime = targetExamStudyTime - currentExamStudyTime;

                remainingExamTimes.addStudyTime(remainingExamStudyTime, exam.fullName());
            }
        }

        return remainingExamTimes;
    }

    /**
     * A subject's remaining time is totalPotentialStudyTime times its priority ratio, minus the
     * study time it already has in the slots. It is negative once the subject is over target. For
     * example, 900 × 0.25 - 100 = 125. Pool subjects that are not in the plan are skipped.
     */
    private StudyTimeTracker subjectsTimeTrackerWithStudyPlan(StudyPlan studyPlan, SlotCollection slotCollection, Subjects subjectsPool, int totalPotentialStudyTime) {
        StudyTimeTracker subjectsTimeTracker = new StudyTimeTracker();

        for (Subject poolSubject : subjectsPool.getSubjectsList()) {
            Subject planSubject = studyPlan.getSubjects().subjectWithName(poolSubject.getName());
            if (planSubject == null) {
                continue;
            }

            int currentSubjectStudyTime = slotCollection.studyTimeForSubject(planSubject);
            double priorityPercentage = poolSubject.priorityRatio();
            int targetSubjectStudyTime = (int) (totalPotentialStudyTime * priorityPercentage);
            int remainingSubjectStudyTime = targetSubjectStudyTime - currentSubjectStudyTime;

            subjectsTimeTracker.addStudyTime(remainingSubjectStudyTime, poolSubject.getName());
        }

        return subjectsTimeTracker;
    }

    /*
     * Public methods
     */
    @Override
    public void cancelBuild() {
        // Only sets the flag; a build in progress stops at its next check, and if no build is
        // running the next buildPlan call uses up the cancel.
        cancelBuildFlag = true;
    }
}
