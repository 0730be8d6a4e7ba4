/*
 * Keeps one Slot per calendar day over the study plan's date range, with each slot's capacity set
 * from the study length the plan gives for that weekday. Construction first syncs the range with
 * the plan, then files each stored exam session into the slot for its day and deletes sessions
 * that cannot be placed. When the range moves, setStartAndEndDate keeps existing slots and their
 * sessions where it can by prepending, trimming or appending days, and rebuilds the list
 * otherwise. Queries clamp dates to the range, turn them into slot indexes and sum over the
 * inclusive index span, while the clearing methods remove sessions through the shared
 * SessionTransaction.
 */
package com.solvito.android.sqastudyplanner.Model;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.android.util.DateUtils;
import com.solvito.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SlotCollection {

  private static final String TAG = Log.generateTag ("sqa", SlotCollection.class);

  StudyPlan studyPlan;
  /**
   * Ordered by day with no gaps: the slot at index i is for startDate plus i days, which
   * slotIndexFromDate and dateFromSlotIndex rely on.
   */
  List<Slot> slots = new ArrayList<Slot> ();

  public List<Subject> subjectsSlotsWereBuiltWith;

  private Date startDate;
  private Date endDate;
  private final SessionTransaction transaction;

  /**
   * Sentinel for a date with no slot; callers check it before indexing, except
   * closestValidSlotIndexForDate, which passes it on.
   */
  public static final int SLOT_NOT_FOUND = -1;

  public SlotCollection (StudyPlan studyPlan, EntityLoader examSessionStore,
      SessionTransaction sessionTransaction) throws Exception {
    this.studyPlan = studyPlan;
    subjectsSlotsWereBuiltWith = studyPlan.getSubjects ().getSubjectsList ();
    transaction = sessionTransaction;
    // The range has to be synced first, because addExamSession looks up day slots and compares
    // against startDate, which are empty and null until this runs.
    resyncWithConfiguration ();
    if (examSessionStore != null) {
      List<ExamSession> sessions = examSessionStore.getExamSessions ();
      for (ExamSession exSession : sessions) {
        addExamSession (exSession, false);
      }
    }
  }

  /**
   * Files an exam session into its day's slot, or deletes it through the EntityLoader singleton
   * when it cannot be placed or reports isToDelete after being added.
   */
  private void addExamSession (ExamSession examSession, boolean shouldEnsureExamSessionIsSaved)
      throws Exception {

    boolean shouldDelete = true;

    boolean subjectInvalid = !((examSession.isGeneralSession () || studyPlan.getSubjects ()
        .containsExam ((examSession.getExam ()))));

    boolean subjectExistsButNotWhenSlotsAreBuilt = (!studyPlan.getSubjects ().containsSubjectId (
        examSession.subjectId));

    // A session is dropped when its subject id is no longer in the plan, or when it is not a
    // general session and its exam is not in the plan.
    if (subjectExistsButNotWhenSlotsAreBuilt || subjectInvalid) {
      shouldDelete = true;
    } else {
      // A session dated before the range pulls the start back to its day while the end stays, so
      // it gets a slot instead of being deleted.
      if (examSession.date.before (startDate))
        setStartAndEndDate (examSession.date, endDate);

      Slot slotForSession = slotForDate (examSession.date);
      if (slotForSession != null) {
        slotForSession.addExamSession (examSession, shouldEnsureExamSessionIsSaved, null);
        shouldDelete = examSession.isToDelete ();
      }
    }
    // Only sessions with a non-zero oid are deleted; the others are simply not placed.
    if ((examSession.getOid () != 0) && shouldDelete)
      EntityLoader.getInstance ().deleteExamSession (examSession);
  }

  private Slot slotForDate (Date date) {
    Slot slot = null;
    int slotIndex = slotIndexFromDate (date);

    if (slotIndex != SLOT_NOT_FOUND)
      slot = slots.get (slotIndex);
    else
      Log.d (TAG,
          "Attempt made to return slot for date, but the slots are not in sync with the plan start/end date");

    return slot;
  }

  public void resyncWithConfiguration () {
    // setStartAndEndDate compares against the old range, so the fields are left to it.
    Date newStartDate = DateHelper.getStartOfDate (studyPlan.getStudyBlocks ().startDate ());
    Date newEndDate = DateHelper.getStartOfDate (studyPlan.getStudyBlocks ().endDate ());
    setStartAndEndDate (newStartDate, newEndDate);
    resetCapacities ();
  }

  enum RangeComparison {
    RangeIsSame, // start/end dates are same as current
    RangeIsBefore, // start/end dates are before current start/end dates
    RangeIsBeforeWithOverlap, // start/end dates overlap start date
    RangeIsInside, // dates are inside
    RangeIsAfterWithOverlap, // overlap end date
    RangeIsAfter,
    RangeWraps, // new dates are outside current slot dates
    RangeError // start/end dates are an invalid error
  }

  private void setStartAndEndDate (Date newStartDate, Date newEndDate) {
    if (newStartDate == null || newEndDate == null)
      return;

    // With no current range there is nothing to keep, so slots is nulled to force a full rebuild;
    // after that the new dates match the stored ones and the incremental branch below is skipped.
    if (startDate == null || endDate == null)
      slots = null;
    if (slots == null) {
      resetWithStartAndEndDate (newStartDate, newEndDate);
    }

    // Only a change of start day or end day touches the slots; a change in time of day alone does
    // nothing.
    if (!DateUtils.datesAreForSameDay (startDate, newStartDate)
        || !DateUtils.datesAreForSameDay (endDate, newEndDate)) {
      Date oldStartDate = startDate;
      Date oldEndDate = endDate;
      newStartDate = DateHelper.getStartOfDate (newStartDate);
      newEndDate = DateHelper.getStartOfDate (newEndDate);

      RangeComparison rangeComparison = compareTwoDateRanges (newStartDate, newEndDate,
          oldStartDate, oldEndDate);

      // Only RangeIsBefore and RangeIsAfter rebuild here; every other result, RangeError included,
      // goes to the path that keeps existing slots.
      if (rangeComparison == RangeComparison.RangeIsBefore
          || rangeComparison == RangeComparison.RangeIsAfter) {
        resetWithStartAndEndDate (newStartDate, newEndDate);
      } else {
        // When the current slots report no study time, there is nothing worth keeping, so they are
        // rebuilt with fresh weekday capacities.
        if (studyTime () == 0)
          resetWithStartAndEndDate (newStartDate, newEndDate);
        else {
          // With an earlier start, capacity-0 slots go in front: an old start on the 10th and a
          // new start on the 7th adds slots for the 7th, 8th and 9th.
          if (newStartDate.before (oldStartDate)) {
            long daysAdded = DateUtils.countDayPeriods (newStartDate, startDate);
            List<Slot> tempSlots = new ArrayList<Slot> ();
            for (int i = 0; i < daysAdded; i++) {
              Date date = DateUtils.getDateByAddingDays (newStartDate, i);
              Slot newSlotForDate = new Slot (date, 0, studyPlan);
              tempSlots.add (newSlotForDate);
            }
            tempSlots.addAll (slots);
            slots = tempSlots;
          } else if (newStartDate.after (oldStartDate)) {
            // With a later start, the leading days are dropped: an old start on the 10th and a new
            // start on the 12th removes two slots, and Math.min stops at the list size.
            int deltaDays = (int) DateUtils.countDayPeriods (oldStartDate, newStartDate);
            slots.subList (0, Math.min (deltaDays, slots.size ())).clear ();
          }
          // startDate must be updated before appending, because dateFromSlotIndex counts from it.
          startDate = newStartDate;

          // This is the target slot count, worked out the same way as in resetWithStartAndEndDate.
          int newCapacity = (int) DateUtils.countDayPeriods (startDate, newEndDate, true);
          int oldCapacity = slots.size ();
          if (newCapacity > oldCapacity) {
            // Days added at the end get their weekday study length as capacity, unlike days added
            // at the front.
            for (int i = oldCapacity; i < newCapacity; i++) {
              Date date = dateFromSlotIndex (i);
              int studyLengthOnDate = studyPlan.getStudyBlocks ().studyLengthOnDate (date);
              Slot newSlotForDate = new Slot (date, studyLengthOnDate, studyPlan);
              slots.add (newSlotForDate);
            }
          } else if (newCapacity < oldCapacity) {
            // Surplus slots at the end are cleared together with any sessions they hold.
            slots.subList (newCapacity, oldCapacity).clear ();
          }

          endDate = newEndDate;
        }
      }
    }

  }

  private Date dateFromSlotIndex (int i) {
    return (DateUtils.getDateByAddingDays (this.startDate, i));
  }

  /**
   * Classifies the first range against the second, and the first matching check wins. Against the
   * 10th to 20th, the 5th to 8th is RangeIsBefore, the 5th to 12th is RangeIsBeforeWithOverlap,
   * the 12th to 15th is RangeIsInside and the 15th to 25th is RangeIsAfterWithOverlap.
   */
  private SlotCollection.RangeComparison compareTwoDateRanges (Date date1Start, Date date1End,
      Date date2Start, Date date2End) {

    if (DateUtils.datesAreForSameDay (date1Start, date2Start)
        && DateUtils.datesAreForSameDay (date1End, date2End)) {
      return RangeComparison.RangeIsSame;
    }

    // range ends before the other range starts
    if (date1End.before (date2Start)) {
      return RangeComparison.RangeIsBefore;
    }

    if ((date1Start.before (date2Start))
        && (DateUtils.isDateBetweenDates (date1End, date2Start, date2End,
            com.solvito.util.DateUtils.Boundaries.INCLUSIVE_INCLUSIVE))) {
      return RangeComparison.RangeIsBeforeWithOverlap;
    }

    // Sharing a start or end day still counts as inside, so the 10th to 15th against the 10th to
    // 20th is RangeIsInside.
    if ((date1Start.after (date2Start) || DateUtils.datesAreForSameDay (date1Start, date2Start))
        && (date1End.before (date2End) || DateUtils.datesAreForSameDay (date1End, date2End))) {
      return RangeComparison.RangeIsInside;
    }

    if ((DateUtils.isDateBetweenDates (date1Start, date2Start, date2End,
        com.solvito.util.DateUtils.Boundaries.INCLUSIVE_INCLUSIVE))
        && (date1End.after (date2End))) {
      return RangeComparison.RangeIsAfterWithOverlap;
    }

    // Covers ranges that reach past both ends, such as the 5th to 25th against the 10th to 20th.
    if ((date1Start.before (date2Start) || DateUtils.datesAreForSameDay (date1Start, date2Start))
        && (date1End.after (date2End) || DateUtils.datesAreForSameDay (date1End, date2End))) {
      return RangeComparison.RangeWraps;
    }

    return RangeComparison.RangeError;
  }

  /** Resets the slots and the start and end dates. */
  private void resetWithStartAndEndDate (Date pStartDate, Date pEndDate) {
    startDate = pStartDate;
    endDate = pEndDate;

    // A negative length means the end is before the start. slots is then left empty, so the next
    // setStartAndEndDate call, finding no study time, rebuilds from scratch.
    long length = DateUtils.countDayPeriods (pStartDate, pEndDate, true);

    slots = new ArrayList<Slot> ();
    // Slot dates are taken from startDate, which was set just above.
    for (int i = 0; i < length; i++) {
      Date date = dateFromSlotIndex (i);
      int studyLengthOnDate = studyPlan.getStudyBlocks ().studyLengthOnDate (date);
      Slot newSlotForDate = new Slot (date, studyLengthOnDate, studyPlan);
      slots.add (newSlotForDate);
    }
  }

  /**
   * Resets the capacities of each of the slots to the new calculated capacities. After resetting
   * the slots and the start and end dates.
   */
  private void resetCapacities () {
    int startIndex = slotIndexFromDate (startDate), endIndex = slotIndexFromDate (endDate);

    if ((startIndex != SlotCollection.SLOT_NOT_FOUND)
        && (endIndex != SlotCollection.SLOT_NOT_FOUND)) {
      for (int i = startIndex; i <= endIndex; i++) {
        Slot slot = slots.get (i);
        slot.capacity = studyPlan.getStudyBlocks ().studyLengthOnDate (slot.date);
      }
    } else {
      Log.e (TAG,
          "Attempt made to reset capacities, but the slotCollection are not in sync with the plan start/end date");
    }
  }

  private int slotIndexFromDate (Date date) {
    if (date == null)
      return (SLOT_NOT_FOUND);

    // The index is the count of day periods from startDate: with startDate on the 10th, the 13th
    // gives 3. A date before the start or past the last slot gives SLOT_NOT_FOUND.
    int slotIndex = (int) DateUtils.countDayPeriods (startDate, date);
    if (slotIndex < 0 || slotIndex >= slots.size ()) {
      return (SLOT_NOT_FOUND);
    }
    return slotIndex;
  }

  public Date getEndDate () {
    return endDate;
  }

  /**
   * The date must not be null. A date on or after the end maps to the end's index, and one on or
   * before the start maps to the start's index.
   */
  public int closestValidSlotIndexForDate (Date date) {

    if (date.after (endDate) || DateUtils.datesAreForSameDay (date, endDate))
      return slotIndexFromDate (endDate);

    if (date.before (startDate) || DateUtils.datesAreForSameDay (date, startDate))
      return slotIndexFromDate (startDate);

    return slotIndexFromDate (date);
  }

  public int studyTime () {
    return studyTimeBetweenDates (startDate, endDate);
  }

  /**
   * Clamping first makes the sum cover only the overlap with the range; a span that lies wholly
   * before or after the range yields 0.
   */
  private int studyTimeBetweenDates (Date date1, Date date2) {
    if (slots.size () == 0)
      return 0;

    date1 = getValidFromDate (date1);
    date2 = getValidToDate (date2);

    if ((date1 == null) || (date2 == null))
      return 0;

    int timeTotal = 0;
    int startSlotIndex = slotIndexFromDate (date1);
    int endSlotIndex = slotIndexFromDate (date2);
    if ((startSlotIndex != SlotCollection.SLOT_NOT_FOUND)
        && (endSlotIndex != SlotCollection.SLOT_NOT_FOUND)) {
      for (int i = startSlotIndex; i <= endSlotIndex; i++) {
        Slot slot = slots.get (i);
        timeTotal += slot.studyTime ();
      }
    }

    else {
      Log
          .d (TAG,
              "Attempt made to calculate study time, but the slots are not in sync with the plan start/end date");
      return 0;
    }

    return timeTotal;
  }

  /**
   * Clamps the upper end of a span to endDate; null means the whole span falls before startDate.
   */
  private Date getValidToDate (Date date) {

    if (date.before (startDate))
      return null;

    date = DateUtils.getEarliestDate (date, endDate);

    return (date);
  }

  /**
   * Clamps the lower end of a span to startDate; null means the span begins after endDate.
   */
  private Date getValidFromDate (Date date) {

    if (endDate.before (date))
      return null;

    if (date.before (startDate)) {
      date = startDate;
    }
    return date;
  }

  public int freeCapacityFromDate (Date date) {
    return freeCapacityBetweenDates (date, endDate);
  }

  /**
   * Uses the same clamping and inclusive index walk as studyTimeBetweenDates, but sums each slot's
   * free capacity.
   */
  private int freeCapacityBetweenDates (Date date1, Date date2) {
    date1 = getValidFromDate (date1);
    date2 = getValidToDate (date2);

    if ((date1 == null) || (date2 == null) || (slots.size () == 0))
      return 0;

    int freeCapacityFromSlots = 0;
    int startSlotIndex = slotIndexFromDate (date1);
    int endSlotIndex = slotIndexFromDate (date2);

    if ((startSlotIndex != SlotCollection.SLOT_NOT_FOUND)
        && (endSlotIndex != SlotCollection.SLOT_NOT_FOUND)) {

      for (int i = startSlotIndex; i <= endSlotIndex; i++) {
        Slot slot = slots.get (i);
        freeCapacityFromSlots += slot.freeCapacity ();
      }
    }

    else {
      Log
          .d (TAG,
              "Attempt made to calculated freeCapacity, but the slots are not in sync with the plan start/end date");
      freeCapacityFromSlots = 0;
    }
    return freeCapacityFromSlots;
  }

  public int studyTimeForSubject (Subject subject) {
    return studyTimeForSubjectBetweenDates (subject, startDate, endDate);
  }

  private int studyTimeForSubjectBetweenDates (Subject subject, Date date1, Date date2) {
    if (slots.size () == 0)
      return 0;

    date1 = getValidFromDate (date1);
    date2 = getValidToDate (date2);

    if ((date1 == null) || (date2 == null))
      return 0;

    int timeTotal = 0;
    int startSlotIndex = slotIndexFromDate (date1);
    int endSlotIndex = slotIndexFromDate (date2);
    if ((startSlotIndex != SlotCollection.SLOT_NOT_FOUND)
        && (endSlotIndex != SlotCollection.SLOT_NOT_FOUND)) {
      for (int i = startSlotIndex; i <= endSlotIndex; i++) {
        Slot slot = slots.get (i);
        timeTotal += slot.studyTimeForSubject (subject);
      }
    }

    else {
      Log
          .d (TAG,
              "Attempt made to calculate subject study time, but the slots are not in sync with the plan start/end date");
      return 0;
    }

    return timeTotal;
  }

  public int studyTimeForExam (Exam exam) {
    return studyTimeForExamBetweenDates (exam, startDate, endDate);
  }

  public int studyTimeForExamBetweenDates (Exam exam, Date date1, Date date2) {
    if (slots.size () == 0)
      return 0;
    date1 = getValidFromDate (date1);
    date2 = getValidToDate (date2);
    if ((date1 == null) || (date2 == null))
      return 0;

    int timeTotal = 0;
    int startSlotIndex = slotIndexFromDate (date1);
    int endSlotIndex = slotIndexFromDate (date2);

    if ((startSlotIndex != SlotCollection.SLOT_NOT_FOUND)
        && (endSlotIndex != SlotCollection.SLOT_NOT_FOUND)) {
      for (int i = startSlotIndex; i <= endSlotIndex; i++) {
        Slot slot = slots.get (i);
        timeTotal += slot.studyTimeForExam (exam);
      }
    }

    else {
      Log
          .d (TAG,
              "Attempt made to calculate exam study time, but the slots are not in sync with the plan start/end date");
      return 0;
    }
    return timeTotal;
  }

  public Slot slotAtIndex (int i) {

    // The index must lie within the slot list, otherwise List.get throws, and this includes
    // SLOT_NOT_FOUND.
    return slots.get (i);
  }

  /**
   * Removes every session from the given day (or from the range start, if that is later) to the
   * last slot. A day after the range matches no slot, so only a message is logged.
   */
  public void clearFutureSessions (Date date) {
    date = DateHelper.getStartOfDate (date);
    Date clearFromDate = getValidFromDate (date);

    int slotIndex = slotIndexFromDate (clearFromDate);
    if (slotIndex != SlotCollection.SLOT_NOT_FOUND) {
      for (int i = slotIndex; i < slots.size (); i++) {
        Slot slot = slots.get (i);
        slot.removeSessionsWithTransaction (transaction);
      }
    } else {
      Log
          .d (TAG,
              "Attempt made to clear future sessions, but the slots are not in sync with the plan start/end date");
    }
  }

  /**
   * Removes sessions whose subject id is no longer among the plan's subjects.
   */
  public void clearRemovedSubjects () {
    List<Session> sessionsToRemove = new ArrayList<Session> ();
    for (int si = 0; si < slots.size (); si++) {
      Slot slot = slots.get (si);
      // Sessions are gathered first and removed after the walk, so slot.sessions is not changed
      // while it is being indexed.
      for (int i = 0; i < slot.sessions.size (); i++) {
        Session session = slot.sessions.get (i);
        boolean subjectExistsInPlan = studyPlan.getSubjects ().subjectWithIdExists (session.subject.oid);
        if (!subjectExistsInPlan)
          sessionsToRemove.add (session);
      }
      for (Session sr : sessionsToRemove) {
        slot.removeSession (sr, transaction);
      }
      sessionsToRemove.clear ();
    }
  }

  /**
   * Moves the range to run from the study blocks' start to the last exam date, so the slots end on
   * the day of the final exam.
   */
  public void removeRedundantSlots () {
    setStartAndEndDate (studyPlan.getStudyBlocks ().startDate (), studyPlan.getSubjects ()
        .lastExamDate ());
  }

  /**
   * Returns the live list, so changes made by callers alter this collection.
   */
  public List<Slot> getSlots () {
    return slots;
  }
}
