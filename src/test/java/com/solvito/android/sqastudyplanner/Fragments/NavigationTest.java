/*
 * Drives MainActivity's home screen, the first-launch tutorials and the three-page pager
 * (Subjects, Priorities, Availability) with clicks, swipes, menu items and stored preferences.
 * Data goes through the EntityLoader singleton with today pinned to day 1, so the exam on day 20
 * and the block on days 2–10 pass the save rules. The helpers run the main looper after each
 * action so that fragment transactions finish before checks. Tutorials are found by fragment tag
 * and read through message(), which adds " [OK]" when the text button is visible. launch() clears
 * the first-launch flag, while start() leaves it, so the welcome tutorial appears.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import com.solvito.android.sqastudyplanner.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.Activities.MainActivity;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.ExamSession;
import com.solvito.android.sqastudyplanner.Model.StudyBlock;
import com.solvito.android.sqastudyplanner.Model.StudyPlan;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen, its tutorial, and moving between the Subjects, Priorities and Availability pages. */
public class NavigationTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These are the default preferences, which hold the first-launch and disclaimer flags checked
	 * below.
	 */
	private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
	private final EntityLoader loader = EntityLoader.getInstance();

	private ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = launchApp();
		idle();
		return controller;
	}

	/** Starts the app past its first-launch tutorial. */
	private MainActivity launch() {
		// commit writes synchronously, so the flag is in place before the activity is created.
		defaults.edit().putBoolean("isFirstLaunch", false).commit();
		return start().get();
	}

	private static void click(View view) {
		view.performClick();
		idle();
	}

	private static void click(MainActivity activity, int id) {
		click(activity.findViewById(id));
	}

	private static Date day(int dayOfMonth) {
		return new GregorianCalendar(2030, Calendar.JANUARY, dayOfMonth).getTime();
	}

	private Subject saveSubject(String name) {
		// The override is set again before each save, so the date rules see day 1 whatever ran
		// before.
		loader.setTodayDateOverride(day(1));
		Subject subject = new Subject(name);
		loader.saveSubject(subject);
		loader.saveExam(new Exam("Paper 1", day(20), subject));
		return subject;
	}

	private void saveBlock() {
		StudyBlock block = new StudyBlock();
		block.setStartDate(day(2));
		block.setEndDate(day(10));
		// Only Monday gets study time; the block's existence matters here, not its minutes.
		block.mondayStudyLength = 60;
		loader.saveStudyBlock(block, false);
	}

	private static int page(MainActivity activity) {
		return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
	}

	/** The view of the tutorial shown under the tag. */
	private static View tutorial(MainActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static String message(View tutorial) {
		// The text button's visibility is appended, so an expectation also says whether the
		// tutorial offers OK.
		String ok = tutorial.findViewById(R.id.tutorialNextTextButton).getVisibility() == View.VISIBLE ? " [OK]" : "";
		return ((TextView) tutorial.findViewById(R.id.tutorial_message)).getText() + ok;
	}

	/** A finger drawn from right to left across the pager. */
	private static void swipeLeft(MainActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The swipe starts at 90% of the width: with a width of 1000, x is 900, the eight moves
		// step 100 to the left down to 100, and the finger lifts at 100 after 90 ms.
		float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.9f;
		long time = SystemClock.uptimeMillis();
		// obtain takes the down time, event time, action, x, y and meta state; all events share
		// the down time of this gesture.
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 8; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x - step * x / 9, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, x / 9, y, 0));
		idle();
	}

	private static void help(MainActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.breadcrumb_action_help);
		idle();
	}

	@Test
	public void homeButtonsFollowTheSavedSubjectsBlocksAndPlan() {
		// One subject with an exam, one block, one session and a plan whose fingerprints match, so
		// every home button except Priorities is expected to be enabled.
		Subject maths = saveSubject("Maths");
		saveBlock();
		loader.saveExamSession(new ExamSession(day(7), maths, 60, loader.getNextExamForSubject(maths)));
		StudyPlan plan = new StudyPlan();
		plan.subjectsFingerprint = loader.getSubjects().fingerprint();
		plan.studyBlocksFingerprint = loader.getStudyBlocks().fingerprint();
		loader.saveStudyPlan(plan);

		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		assertFalse(activity.findViewById(R.id.mainPrioritiesBtn).isEnabled());
		assertTrue(activity.findViewById(R.id.mainAvailabilityBtn).isEnabled());
		assertTrue(activity.findViewById(R.id.mainScreenMyPlanBtn).isEnabled());
		assertTrue(activity.findViewById(R.id.mainScreenStatisticsBtn).isEnabled());

		// A second subject opens Priorities; the plan no longer matches, so Statistics closes.
		saveSubject("Art");
		// Pausing and resuming makes the home screen check the saved data again; the new subject
		// changes the subjects fingerprint.
		controller.pause().resume();
		idle();
		assertTrue(activity.findViewById(R.id.mainPrioritiesBtn).isEnabled());
		assertFalse(activity.findViewById(R.id.mainScreenStatisticsBtn).isEnabled());
	}

	@Test
	public void firstLaunchWalksWelcomeDisclaimerAndBuildThenHelpSkipsTheDisclaimer() {
		// start() keeps the first-launch flag, so the welcome tutorial opens.
		MainActivity activity = start().get();
		assertEquals(app.getString(R.string.tutorial_welcome_message), message(tutorial(activity, "TutorialWelcome")));
		click(tutorial(activity, "TutorialWelcome").findViewById(R.id.tutorialNextIconButton));
		// Accepting the disclaimer stores that flag, but first launch stays true until the
		// build-plan tutorial is passed.
		click(tutorial(activity, "TutorialDisclaimer").findViewById(R.id.tutorialNextTextButton));
		assertTrue(defaults.getBoolean("isDisclaimerAccepted", false));
		assertTrue(defaults.getBoolean("isFirstLaunch", true));
		click(tutorial(activity, "TutorialBuildPlan").findViewById(R.id.tutorialNextIconButton));
		assertFalse(defaults.getBoolean("isFirstLaunch", true));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("TutorialBuildPlan"));
		// Leaving the last tutorial leaves a popup window showing.
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

		// On this second walk the disclaimer is already accepted, so the welcome tutorial leads
		// straight to the build-plan tutorial.
		click(activity, R.id.mainScreenHelpBtn);
		click(tutorial(activity, "TutorialWelcome").findViewById(R.id.tutorialNextIconButton));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("TutorialDisclaimer"));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TutorialBuildPlan"));
	}

	@Test
	public void relaunchReopensTheStoredScreenAndPage() {
		saveSubject("Maths");
		// Stores the pager screen with page 2 as the current screen, as if the app had been left
		// on Availability.
		storeScreen("BreadcrumbFragment", 2);
		MainActivity activity = launch();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("BreadcrumbFragment"));
		assertEquals(2, page(activity));
		// Back leaves the restored pager for the home screen.
		activity.onBackPressed();
		idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MainFragment"));

		// A name no screen has leaves the home screen.
		storeScreen("SettingsFragment", 0);
		// A stored tag that no screen uses leaves the home screen with an empty back stack.
		FragmentManager fm = launch().getSupportFragmentManager();
		assertNotNull(fm.findFragmentByTag("MainFragment"));
		assertEquals(0, fm.getBackStackEntryCount());
	}

	private void storeScreen(String tag, int page) {
		// The app's own preference file holds the screen tag and page, under keys taken from
		// string resources.
		app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.current_fragment), tag)
				.putInt(app.getString(R.string.current_breadcrumb_fragment), page).commit();
	}

	@Test
	public void arrowsSkipADisabledPrioritiesPageAndLeaveAtBothEnds() {
		// With one subject Priorities is disabled, so from Subjects the right arrow jumps from
		// page 0 to page 2.
		saveSubject("Maths");
		MainActivity activity = launch();
		FragmentManager fm = activity.getSupportFragmentManager();
		click(activity, R.id.mainSubjectsBtn);
		assertEquals(0, page(activity));
		assertTrue(activity.findViewById(R.id.subjectsBreadcrumb).isEnabled());

		click(activity, R.id.myViewPagerArrowRight);
		assertEquals(2, page(activity));
		assertTrue(activity.findViewById(R.id.availabilityBreadcrumb).isEnabled());
		assertFalse(activity.findViewById(R.id.subjectsBreadcrumb).isEnabled());
		// With no study block, the right arrow on Availability is disabled.
		assertFalse(activity.findViewById(R.id.myViewPagerArrowRight).isEnabled());

		click(activity, R.id.myViewPagerArrowLeft);
		assertEquals(0, page(activity));
		// The pager marks its kept Availability page visible before attaching it again.
		click(activity, R.id.myViewPagerArrowRight);
		assertEquals(2, page(activity));
		assertEquals(app.getString(R.string.prompt_my_availability_blocks_message), message(tutorial(activity, "TutorialMyAvailability")));
		click(activity, R.id.myViewPagerArrowLeft);
		// The left arrow from Availability skips Priorities to page 0, and a second click leaves
		// the pager for the home screen.
		click(activity, R.id.myViewPagerArrowLeft);
		assertNull(fm.findFragmentByTag("BreadcrumbFragment"));
		assertNotNull(fm.findFragmentByTag("MainFragment"));

		// A second subject enables Priorities and a block enables moving on from Availability:
		// right from page 2 opens My Plan, with one back-stack entry.
		saveSubject("Art");
		saveBlock();
		click(activity, R.id.mainAvailabilityBtn);
		assertEquals(2, page(activity));
		click(activity, R.id.myViewPagerArrowLeft);
		assertEquals(1, page(activity));
		assertTrue(activity.findViewById(R.id.prioritiesBreadcrumb).isEnabled());
		click(activity, R.id.myViewPagerArrowRight);
		click(activity, R.id.myViewPagerArrowRight);
		assertNotNull(fm.findFragmentByTag("MyPlanFragment"));
		assertNull(fm.findFragmentByTag("BreadcrumbFragment"));
		assertEquals(1, fm.getBackStackEntryCount());
	}

	@Test
	public void emptyPagesPromptAndHelpShowsEachPagesTutorial() {
		// No subjects are saved, so Subjects shows its prompt and the other pages stay closed.
		MainActivity activity = launch();
		click(activity, R.id.mainSubjectsBtn);
		assertEquals(app.getString(R.string.tutorial_my_subjects_message), message(tutorial(activity, "TutorialMySubjects")));
		// With no subject, a swipe keeps Priorities and Availability shut, as the arrows do.
		swipeLeft(activity);
		swipeLeft(activity);
		assertEquals(0, page(activity));

		// Back goes home before the subjects are saved, so that the Priorities button is enabled
		// when the home screen shows again.
		activity.onBackPressed();
		idle();
		saveSubject("Maths");
		saveSubject("Art");
		click(activity, R.id.mainPrioritiesBtn);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("TutorialMySubjects"));
		help(activity);
		// Asked through help, the Priorities tutorial shows the OK button; tapping it closes the
		// tutorial.
		View priorities = tutorial(activity, "TutorialMyPriorities");
		assertEquals(app.getString(R.string.tutorial_my_priorities_message) + " [OK]", message(priorities));
		click(priorities.findViewById(R.id.tutorialNextTextButton));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("TutorialMyPriorities"));

		click(activity, R.id.myViewPagerArrowRight);
		// With no study block, Availability shows its prompt.
		assertEquals(app.getString(R.string.prompt_my_availability_blocks_message), message(tutorial(activity, "TutorialMyAvailability")));

		// Two left clicks return to page 0 and remove the Availability prompt; help then shows the
		// Subjects tutorial with OK.
		click(activity, R.id.myViewPagerArrowLeft);
		click(activity, R.id.myViewPagerArrowLeft);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("TutorialMyAvailability"));
		help(activity);
		assertEquals(app.getString(R.string.tutorial_my_subjects_message) + " [OK]", message(tutorial(activity, "TutorialMySubjects")));
	}
}
