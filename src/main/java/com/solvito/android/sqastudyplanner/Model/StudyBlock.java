/*
 * Persists a study period between two dates, with a study length for each weekday.
 * studyLengthOnDate returns the length set for a date's weekday when the date lies inside the
 * period, and 0 otherwise. studyBlockSaveResult checks the block before it is saved. The date
 * setters cut times back to the start of the day, and dirty listeners can be registered and
 * removed.
 */
package com.solvito.android.sqastudyplanner.Model;

import com.solvito.android.database.DatabaseField;
import com.solvito.android.database.Entity;
import com.solvito.android.sqastudyplanner.PlanBuilder.DirtyListener;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StudyBlock extends Entity {

  @DatabaseField
  public Date startDate;
  @DatabaseField
  public Date endDate;
  @DatabaseField
  public int mondayStudyLength;
  @DatabaseField
  public int tuesdayStudyLength;
  @DatabaseField
  public int wednesdayStudyLength;
  @DatabaseField
  public int thursdayStudyLength;
  @DatabaseField
  public int fridayStudyLength;
  @DatabaseField
  public int saturdayStudyLength;
  @DatabaseField
  public int sundayStudyLength;

  /**
   * Each constructor makes a new empty list, so the copy constructor does not carry listeners
   * over.
   */
  private List<DirtyListener> dirtyListeners;
  private boolean dirty;

  public StudyBlock () {
    dirtyListeners = new ArrayList<DirtyListener> ();
  }

  /**
   * Copies the dates and weekday lengths; the copy shares the same Date objects as the source.
   */
  public StudyBlock (StudyBlock sd) {
    startDate = sd.startDate;
    endDate = sd.endDate;
    mondayStudyLength = sd.mondayStudyLength;
    tuesdayStudyLength = sd.tuesdayStudyLength;
    wednesdayStudyLength = sd.wednesdayStudyLength;
    thursdayStudyLength = sd.thursdayStudyLength;
    fridayStudyLength = sd.fridayStudyLength;
    saturdayStudyLength = sd.saturdayStudyLength;
    sundayStudyLength = sd.sundayStudyLength;

    dirtyListeners = new ArrayList<DirtyListener> ();
  }

  public Date getStartDate () {
    return startDate;
  }

  public void setStartDate (Date startDate) {
    this.startDate = DateHelper.getStartOfDate (startDate);
  }

  public Date getEndDate () {
    return endDate;
  }

  public void setEndDate (Date endDate) {
    this.endDate = DateHelper.getStartOfDate (endDate);
  }

  public long studyPerWeek () {
    return mondayStudyLength +
        tuesdayStudyLength +
        wednesdayStudyLength +
        thursdayStudyLength +
        fridayStudyLength +
        saturdayStudyLength +
        sundayStudyLength;
  }

  /**
   * Checks run in order and the first failure is returned. A start before today with an end before
   * the start gives SQASaveResultFailedStartBeforeToday. The start check also ensures startDate is
   * non-null before endDateIsBeforeStart reads it.
   */
  public SQASaveResult studyBlockSaveResult (Date today) {
    if (!(isValidStartDate (today)))
      return SQASaveResult.SQASaveResultFailedStartBeforeToday;

    if (!(isValidEndDate ()))
      return SQASaveResult.SQASaveResultFailedEndBeforeStart;

    if (this.studyPerWeek () == 0)
      return SQASaveResult.SQASaveResultFailedNoStudies;

    return SQASaveResult.SQASaveResultOK;
  }

  private boolean isValidEndDate () {
    return (this.endDate != null) && !(this.endDateIsBeforeStart ());
  }

  /**
   * An end on the same day as the start does not count as before it, so a one-day block is valid.
   */
  private boolean endDateIsBeforeStart () {
    return !((this.endDate.after (this.startDate))
        || (DateUtils.datesAreForSameDay (this.endDate, this.startDate)));
  }

  private boolean isValidStartDate (Date today) {
    return (this.startDate != null) && this.startDateIsTodayOrLater (today);
  }

  private boolean startDateIsTodayOrLater (Date today) {
    // The same-day test comes first, so a start earlier in the day than today still passes.
    return (DateUtils.datesAreForSameDay (this.startDate, today)
        || (this.startDate.after (today)));
  }

  public boolean dateIsInStudyBlock (Date date) {
    // Both ends are inclusive.
    return DateUtils.isDateBetweenDates (date, this.startDate, this.endDate, DateUtils.Boundaries.INCLUSIVE_INCLUSIVE);
  }

  public int studyLengthOnDate (Date date) {
    if (!(this.dateIsInStudyBlock (date)))
      return 0;

    // The weekday is matched against Calendar's day constants, and any other value gives 0 in
    // studyLengthForDay.
    int weekDay = DateHelper.dayOfWeek (date);
    return (this.studyLengthForDay (weekDay));
  }

  private int studyLengthForDay (int weekDay) {
    switch (weekDay) {
      case Calendar.MONDAY :
        return (mondayStudyLength);
      case Calendar.TUESDAY :
        return (tuesdayStudyLength);
      case Calendar.WEDNESDAY:
        return (wednesdayStudyLength);
      case Calendar.THURSDAY:
        return (thursdayStudyLength);
      case Calendar.FRIDAY:
        return (fridayStudyLength);
      case Calendar.SATURDAY:
        return (saturdayStudyLength);
      case Calendar.SUNDAY:
        return (sundayStudyLength);
      default:
        return (0);
    }
  }

  public void addDirtyListener (DirtyListener listener) {
    this.dirtyListeners.add (listener);
  }

  public void removeDirtyListener (DirtyListener listener) {
    this.dirtyListeners.remove (listener);
  }

}
