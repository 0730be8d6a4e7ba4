/*
 * Checks that the main screen and the subject and block editors keep working after the activity is
 * re-created, as on a rotation, and after the system ends the app and it is restored from saved
 * state. turn() re-creates an activity and runs the main looper, so queued fragment work and
 * dialogs finish before any check. help() taps the breadcrumb help item, and assertTutorialShows
 * reads the newest dialog's message. Re-creation replaces the activity object, so tests reach the
 * new one through the retained pager fragment's getActivity() rather than through the old
 * reference.
 */
package com.solvito.android.sqastudyplanner.Activities;

import com.solvito.android.sqastudyplanner.AppTestCase;
import static com.solvito.android.sqastudyplanner.share.SharePlanTest.savePlanInputs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Turning the device re-creates the activity; the screen must come back and keep working. */
public class TurnDeviceTest extends AppTestCase {

	private static void turn(MainActivity activity) {
		// recreate alone leaves the new activity's posted work pending on the main looper; idle()
		// runs it so the re-created screen is complete before the test looks at it.
		activity.recreate();
		idle();
	}

	private static void assertTutorialShows(int message) {
		// The latest dialog is the one opened by the most recent tutorial, so this must run
		// straight after the action that opens it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The expected text comes from the string resource, so the check follows any change to the
		// resource rather than to a literal.
		assertEquals(RuntimeEnvironment.getApplication().getString(message),
				((TextView) dialog.findViewById(R.id.tutorial_message)).getText().toString());
	}

	private static void help(MainActivity activity, int message) {
		// Going through the shadow delivers the item to the activity's menu handling as a tap on
		// the action bar would.
		shadowOf(activity).clickMenuItem(R.id.breadcrumb_action_help);
		idle();
		assertTutorialShows(message);
	}

	@Test
	public void turningWithTheWelcomeTutorialOpenShowsItAgain() {
		// openFromHome taps the home help button, which opens the welcome tutorial; the re-created
		// activity must show it again.
		turn(openFromHome(R.id.mainScreenHelpBtn));
		assertTutorialShows(R.string.tutorial_welcome_message);
	}

	@Test
	public void afterTurningEachPageOfTheSubjectsPrioritiesAvailabilityScreenStillOpensItsHelp() {
		// commit writes synchronously, so the flag is stored before the app is launched below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isFirstLaunch", false).commit();
		// Two subjects are saved so that the Priorities page can be reached; the navigation tests
		// show it stays disabled with only one subject.
		savePlanInputs(new Subject("Maths"), new Subject("Art"));
		MainActivity activity = openFromHome(R.id.mainSubjectsBtn);
		// The pager screen is retained, so it leads to the re-created activity.
		Fragment pages = activity.getSupportFragmentManager().findFragmentByTag("BreadcrumbFragment");

		turn(activity);
		// After the turn, the retained fragment points at the new activity; assertNotSame proves
		// that re-creation actually happened.
		MainActivity turned = (MainActivity) pages.getActivity();
		assertNotSame(activity, turned);
		help(turned, R.string.tutorial_my_subjects_message);
		// The right arrow moves from Subjects to Priorities; the second click below moves on to
		// Availability.
		turned.findViewById(R.id.myViewPagerArrowRight).performClick();
		help(turned, R.string.tutorial_my_priorities_message);
		turned.findViewById(R.id.myViewPagerArrowRight).performClick();
		// The second turn happens on the last page; turned is stale afterwards, so help is asked
		// of the activity that the fragment now holds.
		turn(turned);
		help((MainActivity) pages.getActivity(), R.string.tutorial_my_availability_blocks_message);
	}

	@Test
	public void theAvailabilityPageComesBackAfterTheSystemEndedTheApp() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isFirstLaunch", false).commit();
		savePlanInputs(new Subject("Maths"), new Subject("Art"));
		// The controller is kept so that the test can save state and drive the lifecycle by hand.
		ActivityController<MainActivity> ended = launchApp();
		ended.get().findViewById(R.id.mainAvailabilityBtn).performClick();
		idle();
		Bundle saved = new Bundle();
		// Only the bundle outlives the destroyed activity, as when the system ends the process.
		ended.saveInstanceState(saved).pause().stop().destroy();

		// setup(saved) hands the bundle to the new activity's creation; the Availability page is
		// expected to come back from it alone.
		MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		idle();
		help(restored, R.string.tutorial_my_availability_blocks_message);
	}

	/**
	 * setup() takes the editor through resume, and controller.recreate() replaces the activity
	 * held by the controller, so get() returns the re-created editor.
	 */
	private static <T extends Activity> T turned(Class<T> editor, String idExtra, long id) {
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), editor).putExtra(idExtra, id);
		ActivityController<T> controller = Robolectric.buildActivity(editor, edit).setup();
		controller.recreate();
		return controller.get();
	}

	@Test
	public void turnedEditorsKeepEditingTheSameSubjectAndBlock() {
		Subject maths = new Subject("Maths");
		savePlanInputs(maths);

		// The name check below reads the same Subject object that the test saved, so the turned
		// editor is expected to have updated that instance.
		SubjectEditActivity subjectEditor = turned(SubjectEditActivity.class, SubjectEditActivity.SUBJECT_EDIT_ID,
				maths.getOid());
		((TextView) subjectEditor.findViewById(R.id.editSubjectName)).setText("Algebra");
		// Called directly with a null view, without any button click.
		subjectEditor.onClickDone(null);
		assertTrue(subjectEditor.isFinishing());
		assertEquals("Algebra", maths.getName());

		// A new block would overlap the saved one; the saved block is saved again as it is.
		long blockId = EntityLoader.getInstance().getStudyBlocks().getStudyBlocks().get(0).getOid();
		// The block's id is read from the loader's list, taking the first block that
		// savePlanInputs saved.
		StudyBlockEditActivity blockEditor = turned(StudyBlockEditActivity.class, StudyBlockEditActivity.BLOCK_EDIT_ID,
				blockId);
		// Saving the block unchanged must succeed; isFinishing shows that the block was not
		// rejected as overlapping itself.
		blockEditor.onClickDone(null);
		assertTrue(blockEditor.isFinishing());
	}
}
