/*
 * Drives the My Plan screen through MainActivity: building a plan, viewing it, ticking sessions
 * and editing it. Tests save subjects, exams and study blocks through EntityLoader, with dates
 * given as day offsets from now, then open My Plan from the home screen. When a build is started,
 * the test runs the started SQAPlanBuildService itself. Results are read back as short strings,
 * savedSessions for the stored ExamSessions and rows for the list items, so expectations are plain
 * lists such as "0 Maths 60". savePlan stores sessions together with a StudyPlan whose
 * fingerprints match the current inputs, so the plan is shown without a new build.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import com.solvito.android.sqastudyplanner.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.solvito.android.sqastudyplanner.Activities.MainActivity;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.ExamSession;
import com.solvito.android.sqastudyplanner.Model.MyPlanExam;
import com.solvito.android.sqastudyplanner.Model.MyPlanExamSession;
import com.solvito.android.sqastudyplanner.Model.MyPlanItem;
import com.solvito.android.sqastudyplanner.Model.StudyBlock;
import com.solvito.android.sqastudyplanner.Model.StudyPlan;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.android.sqastudyplanner.Utils.SQAPlanBuildService;
import com.solvito.android.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** My Plan: building the plan (J10), viewing it (J11), ticking sessions (J12) and editing it (J13). */
public class MyPlanTest extends AppTestCase {

	/**
	 * The loader is the app's singleton; JUnit creates a new test instance for each test, but the
	 * object is the same one.
	 */
	private final EntityLoader loader = EntityLoader.getInstance();

	@Test
	public void buildingThePlanSplitsTheStudyDaysBeforeEachExamByPriority() {
		// Maths (priority 75) has its exam on day 5 and English (priority 25) on day 12; blocks
		// give 60 minutes a day on days 0–3 and 120 minutes a day on days 6–10.
		subject("Maths", 75, 5);
		subject("English", 25, 12);
		block(0, 3, 60);
		block(6, 10, 120);

		MainActivity activity = openMyPlan();
		// The building tutorial is shown while the service has not yet run, and it must be gone
		// once the build is done.
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TutorialPlanBuilding"));
		runBuildService(activity);

		// Maths only has the first block before its exam; English gets its quarter of all the time.
		assertEquals(Arrays.asList("0 Maths 60", "1 Maths 60", "2 Maths 60", "3 Maths 60", "9 English 120",
				"10 English 120"), savedSessions());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("TutorialPlanBuilding"));
		// 16 rows: a header and a Maths session for each of days 0–3 (8), a header and an exam for
		// day 5 (2), a header and an English session for each of days 9 and 10 (4), and a header
		// and an exam for day 12 (2).
		assertEquals(16, planList(activity).getCount());
		// A finished build is expected to schedule at least one alarm.
		assertFalse(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void anExamWithNoStudyTimeBeforeItGetsNoSessions() {
		// The Maths exam falls on the block's first day, so no study day comes before it; the plan
		// must still build and show, with sessions only for English.
		subject("Maths", 50, 2);
		subject("English", 50, 12);
		block(2, 5, 60);

		MainActivity activity = openMyPlan();
		runBuildService(activity);

		assertEquals(Arrays.asList("4 English 60", "5 English 60"), savedSessions());
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MyPlanFragment"));
	}

	@Test
	public void aSessionShrunkToMakeRoomForAShortOneIsSavedShrunk() {
		subject("Maths", 80, 3);
		Subject english = subject("English", 20, 3);
		// The preferred length is set after the helper's save, so the subject is saved again to
		// store it.
		english.setPreferredSessionLength(30);
		loader.saveSubject(english);
		block(0, 0, 75);

		runBuildService(openMyPlan());

		// 60 minutes of Maths leave 15, too short for a session: Maths drops to 45 so English gets 30.
		assertEquals(Arrays.asList("0 English 30", "0 Maths 45"), savedSessions());
	}

	@Test
	public void cancellingTheBuildGoesBackHomeAndTheNextVisitBuildsAgain() {
		subject("Maths", 50, 5);
		subject("English", 50, 12);
		block(0, 10, 60);

		MainActivity activity = openMyPlan();
		TutorialDialogFragment progress = (TutorialDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("TutorialPlanBuilding");
		// Cancelling before the service runs must stop the later run from saving anything or
		// scheduling alarms.
		progress.getDialog().findViewById(R.id.tutorialProgressCancelTextButton).performClick();
		runBuildService(activity);

		assertTrue(savedSessions().isEmpty());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("MyPlanFragment"));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MainFragment").isVisible());
		assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

		// The cancelled build leaves nothing stored, so the next visit to My Plan starts the build
		// tutorial again.
		activity.findViewById(R.id.mainScreenMyPlanBtn).performClick();
		idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TutorialPlanBuilding"));
	}

	@Test
	public void thePlanListsDaysSessionsAndExamsAndJumpsToToday() {
		savePlan();
		MainActivity activity = openMyPlan();
		ListView list = planList(activity);

		// Day 0's two Maths sessions, one for each Maths exam, appear as one row of 120 minutes;
		// exam days get a header and an exam row.
		assertEquals(Arrays.asList("day -2", "Maths 60", "day 0", "Maths 120", "English 60", "day 1", "English 60",
				"day 2", "Maths 120", "day 3", "exam Maths", "day 4", "exam Maths", "day 6", "exam English"), rows(list));
		// Position 2 is the "day 0" header, so the list opens scrolled to today.
		assertEquals(2, list.getFirstVisiblePosition());
		// Scrolls to the last row first, so that going to today has to move the list back to
		// position 2.
		list.setSelection(list.getCount() - 1);
		idle();
		shadowOf(activity).clickMenuItem(R.id.action_goto_today);
		idle();
		assertEquals(2, list.getFirstVisiblePosition());

		// The up button leaves My Plan for the home screen.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("MyPlanFragment"));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MainFragment").isVisible());
	}

	@Test
	public void tickingASessionSavesItCompletedAndUntickingClearsIt() {
		savePlan();
		ListView list = planList(openMyPlan());

		// Ticking day 0's Maths row marks both of its Maths sessions done; ticking English twice
		// leaves it not done.
		check(row(list, 0, "Maths"));
		check(row(list, 0, "English"));
		check(row(list, 0, "English"));

		assertEquals(Arrays.asList("-2 Maths 60", "0 English 60", "0 Maths 60 done", "0 Maths 60 done", "1 English 60",
				"2 Maths 60", "2 Maths 60"), savedSessions());
	}

	@Test
	public void editingThePlanSavesOnDoneAndNothingOnCancel() {
		savePlan();
		MainActivity activity = openMyPlan();
		ListView list = planList(activity);
		shadowOf(activity).clickMenuItem(R.id.action_edit_my_plan);
		idle();

		// The day 0 Maths row is set to 1:30; its two 60-minute sessions are saved as a single
		// 90-minute session.
		row(list, 0, "Maths").findViewById(R.id.myPlanCellValue).performClick();
		TimePickerDialog duration = (TimePickerDialog) ShadowDialog.getLatestDialog();
		duration.updateTime(1, 30);
		duration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		row(list, 1, "English").findViewById(R.id.myPlanCellSubject).performClick();
		AlertDialog subjects = (AlertDialog) ShadowDialog.getLatestDialog();
		// Both saved subjects are offered; the click picks Maths at whichever position it is
		// listed.
		assertEquals(2, subjects.getListView().getCount());
		shadowOf(subjects).clickOnItem(subjects.getListView().getItemAtPosition(0).equals("Maths") ? 0 : 1);
		subjects.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Removing the day 2 Maths row deletes both of that day's Maths sessions.
		row(list, 2, "Maths").findViewById(R.id.myPlanCellRemove).performClick();
		// The heading image on day 4's header is tapped; the day 4 English session in the expected
		// list comes from this tap.
		row(list, 4, null).findViewById(R.id.myPlanCellHeadingImage).performClick();
		activity.findViewById(R.id.editBtnDone).performClick();
		idle();

		// A row holds the day's sessions of its subject (one per exam): they change or go together.
		List<String> edited = Arrays.asList("-2 Maths 60", "0 English 60", "0 Maths 90", "1 Maths 60", "4 English 60");
		assertEquals(edited, savedSessions());
		assertEquals(View.GONE, activity.findViewById(R.id.editBtnLayout).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.action_edit_my_plan);
		idle();
		row(list, 0, "English").findViewById(R.id.myPlanCellRemove).performClick();
		// Cancel discards the removal, so the stored sessions and the English row stay as they
		// were.
		activity.findViewById(R.id.editBtnCancel).performClick();
		idle();
		assertEquals(edited, savedSessions());
		assertTrue(rows(list).contains("English 60"));
	}

	private static Date day(int offset) {
		// The start of the day that is offset days from now; offset() converts a date back to this
		// number.
		return DateHelper.getStartOfDate(DateUtils.getDateByAddingDays(new Date(), offset));
	}

	/** Saved as the subject edit screen saves it: the subject, then its exams, then its exam list. */
	private Subject subject(String name, int priority, int... examDays) {
		// The subject is saved before its exams, since each exam refers to it.
		Subject subject = new Subject(name);
		subject.setPriority(priority);
		loader.saveSubject(subject);
		List<Exam> exams = new ArrayList<Exam>();
		for (int examDay : examDays) {
			Exam exam = new Exam("Paper " + examDay, day(examDay), subject);
			loader.saveExam(exam);
			exams.add(exam);
		}
		// The exam list follows the order of examDays, so getExams().get(0) is the first day
		// given.
		subject.setExams(exams);
		return subject;
	}

	private void block(int from, int to, int minutesEveryDay) {
		StudyBlock block = new StudyBlock();
		block.setStartDate(day(from));
		block.setEndDate(day(to));
		// Every weekday gets the same minutes, so results do not depend on which weekday today is.
		block.mondayStudyLength = block.tuesdayStudyLength = block.wednesdayStudyLength = block.thursdayStudyLength =
				block.fridayStudyLength = block.saturdayStudyLength = block.sundayStudyLength = minutesEveryDay;
		loader.saveStudyBlock(block, false);
	}

	/** A plan as the builder saves it (one session per exam and day), current with its inputs. */
	private void savePlan() {
		// Maths has exams on days 3 and 4 and English on day 6; the sessions below are the fixed
		// plan that the view, tick and edit tests expect.
		Subject maths = subject("Maths", 50, 3, 4);
		Subject english = subject("English", 50, 6);
		block(0, 5, 120);
		session(-2, maths.getExams().get(0));
		session(0, maths.getExams().get(0));
		session(0, maths.getExams().get(1));
		session(0, english.getExams().get(0));
		session(1, english.getExams().get(0));
		session(2, maths.getExams().get(0));
		session(2, maths.getExams().get(1));
		StudyPlan plan = loader.getStudyPlan();
		// Fingerprints taken from the current subjects and blocks make the stored plan match its
		// inputs, so opening My Plan shows it without building.
		plan.subjectsFingerprint = loader.getSubjects().fingerprint();
		plan.studyBlocksFingerprint = loader.getStudyBlocks().fingerprint();
		loader.saveStudyPlan(plan);
	}

	private void session(int day, Exam exam) {
		loader.saveExamSession(new ExamSession(day(day), exam.getSubject(), 60, exam));
	}

	private static MainActivity openMyPlan() {
		MainActivity activity = launchApp().get();
		activity.findViewById(R.id.mainScreenMyPlanBtn).performClick();
		idle();
		return activity;
	}

	/** The host's part: the started IntentService runs its intent. */
	private static void runBuildService(MainActivity activity) {
		// Takes the service that opening My Plan started and checks that it is the build service;
		// handleIntent runs the build synchronously, and idle lets the screen react to the result.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(SQAPlanBuildService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(SQAPlanBuildService.class, started).create().handleIntent();
		idle();
	}

	private static ListView planList(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.myPlanListView);
	}

	/** Saved sessions as "day subject minutes", with " done" when completed, by day then text. */
	private List<String> savedSessions() {
		List<String> sessions = new ArrayList<String>();
		for (ExamSession session : loader.getExamSessionList()) {
			// Each session becomes "day subject minutes", with " done" appended when completed
			// equals 1.
			sessions.add(offset(session.date) + " " + loader.getSubject(session.subjectId).getName() + " "
					+ session.studyLength + (session.completed == 1 ? " done" : ""));
		}
		// Sorts by the numeric day first, so "-2" comes before "0" and "10" after "9", then by the
		// whole text to order entries on the same day.
		sessions.sort(Comparator.comparing((String session) -> Integer.parseInt(session.split(" ")[0]))
				.thenComparing(Comparator.naturalOrder()));
		return sessions;
	}

	private static long offset(Date date) {
		// The number of whole days from now to the date; negative for past days.
		return DateUtils.countDayPeriods(new Date(), date);
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			MyPlanItem item = (MyPlanItem) list.getItemAtPosition(i);
			// Exam items become "exam" plus the subject, session items become the subject and
			// minutes, and any other item is a day header.
			rows.add(item instanceof MyPlanExam ? "exam " + item.getExam().getSubject().getName()
					: item instanceof MyPlanExamSession ? item.getSubject().getName() + " " + item.getStudyLength()
					: "day " + offset(item.getDate()));
		}
		return rows;
	}

	/** The shown row of a day's session of the subject, or of the day's header when subject is null. */
	private static View row(ListView list, int day, String subject) {
		for (int i = 0; i < list.getCount(); i++) {
			MyPlanItem item = (MyPlanItem) list.getItemAtPosition(i);
			// A header row is the item on that day with neither a subject nor an exam.
			if (offset(item.getDate()) == day && (subject == null ? item.getSubject() == null && item.getExam() == null
					: item.getSubject() != null && item.getSubject().getName().equals(subject))) {
				// Scrolling to the row makes the list lay out its view; the child index is
				// relative to the first visible position.
				list.setSelection(i);
				idle();
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		// Reaching this point means no item matched the day and subject.
		throw new AssertionError("no row for day " + day + " " + subject);
	}

	/**
	 * Clicks the row's completed checkbox, then runs the looper so the change is saved before the
	 * next step.
	 */
	private static void check(View row) {
		((CheckBox) row.findViewById(R.id.myPlanCellCompleted)).performClick();
		idle();
	}
}
