/*
 * Exercises the Subjects and Priorities pages against subjects written straight to the database.
 * Results are read in two ways: the rows shown now, through rows, and what a restarted app loads,
 * through savedSubjects, which closes the shared connection and initialises the database again
 * before querying. launchAndOpen must run first, because click and rows use the main field it
 * sets. The tests cover edit-mode deletion with Cancel and with Done, importing subjects from the
 * other exams app through an activity result, and moving a priority slider.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import com.solvito.android.sqastudyplanner.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.Activities.MainActivity;
import com.solvito.android.sqastudyplanner.Database.DatabaseInitialiser;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The Subjects and Priorities pages: deleting, importing and prioritising subjects. */
public class SubjectsTest extends AppTestCase {

	/**
	 * Milliseconds in a day, used to place exam dates relative to now.
	 */
	private static final long DAY = 86400000L;

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/** Each subject as the edit screen leaves it: saved, with two exams ahead. */
	private static void saveSubjects(String... names) {
		EntityLoader loader = EntityLoader.getInstance();
		for (String name : names) {
			Subject subject = new Subject(name);
			loader.saveSubject(subject);
			// The two exams lie 20 and 30 days after the current time, so they are still ahead
			// whenever the test runs.
			loader.saveExam(new Exam(name + " 1", new Date(System.currentTimeMillis() + 20 * DAY), subject));
			loader.saveExam(new Exam(name + " 2", new Date(System.currentTimeMillis() + 30 * DAY), subject));
			// The in-memory subject gets its exams back as the loader returns them after saving.
			subject.setExams(loader.getExamsForSubject(subject));
		}
	}

	private void launchAndOpen(int buttonId) {
		// The controller is kept so that the import test can stop and restart the activity.
		controller = launchApp();
		main = controller.get();
		main.findViewById(buttonId).performClick();
		idle();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	/**
	 * Joins the texts of the given ids in each laid-out row with spaces, e.g. "Art 50" for name
	 * and percent; rows not laid out are not read.
	 */
	private List<String> rows(int listId, int... textIds) {
		ListView list = (ListView) main.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			String row = "";
			for (int textId : textIds)
				row += ((TextView) list.getChildAt(i).findViewById(textId)).getText() + " ";
			rows.add(row.trim());
		}
		return rows;
	}

	/** The rows as a restarted app reads them: "name priority exams". */
	private List<String> savedSubjects() throws Exception {
		closeSharedConnection();
		// Initialising again, as on an app start, makes the lists below come from what was saved
		// rather than from what the page holds.
		DatabaseInitialiser.initialise(RuntimeEnvironment.getApplication());
		List<String> saved = new ArrayList<String>();
		for (Subject subject : EntityLoader.getInstance().getSubjects().getSubjectsList())
			saved.add(subject.getName() + " " + subject.getPriority() + " " + subject.getExams().size());
		// The last entry counts every exam in the database, so exams left behind by a deleted
		// subject would show up here.
		saved.add("exams " + EntityLoader.getInstance().getExamsList().size());
		return saved;
	}

	@Test
	public void subjectsMarkedInEditModeAreDeletedWithTheirExamsOnDoneButNotOnCancel() throws Exception {
		saveSubjects("Art", "Biology", "Chemistry");
		launchAndOpen(R.id.mainSubjectsBtn);

		shadowOf(main).clickMenuItem(R.id.breadcrumb_action_edit);
		ListView list = (ListView) main.findViewById(R.id.subjectsListView);
		list.getChildAt(0).findViewById(R.id.subjectsCellDeleteBtn).performClick();
		idle();
		// Cancel must drop the mark set on Art, so all three names remain.
		click(R.id.editBtnCancel);
		assertEquals(Arrays.asList("Art", "Biology", "Chemistry"), rows(R.id.subjectsListView, R.id.subjectsCellName));

		shadowOf(main).clickMenuItem(R.id.breadcrumb_action_edit);
		list.getChildAt(0).findViewById(R.id.subjectsCellDeleteBtn).performClick();
		idle();
		// The final list shows only Biology, so this second tap, at position 1, marked Chemistry
		// rather than Biology.
		list.getChildAt(1).findViewById(R.id.subjectsCellDeleteBtn).performClick();
		idle();
		click(R.id.editBtnDone);
		assertEquals(Arrays.asList("Biology"), rows(R.id.subjectsListView, R.id.subjectsCellName));

		// Biology keeps the default priority 50 and its two exams; the four exams of Art and
		// Chemistry are gone, leaving 2.
		assertEquals(Arrays.asList("Biology 50 2", "exams 2"), savedSubjects());
	}

	@Test
	public void subjectsComeFromTheMyExamsAppWhenThereAreNone() throws Exception {
		PackageInfo myExams = new PackageInfo();
		myExams.packageName = "com.loc8solutions.sqa.myexams";
		myExams.versionName = "1.4";
		myExams.applicationInfo = new ApplicationInfo();
		myExams.applicationInfo.packageName = myExams.packageName;
		// With a package of this name installed and no subjects saved, the page offers the import
		// menu item and the offer dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(myExams);
		launchAndOpen(R.id.mainSubjectsBtn);

		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.breadcrumb_action_import).isVisible());
		DialogFragment offer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TutorialMySubjectsImport");
		offer.getView().findViewById(R.id.tutorialNextTextButton).performClick();
		idle();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.loc8solutions.sqa.myexams.activities.ExportActivity", started.intent.getAction());
		// When a fragment starts an activity for result, the support FragmentActivity keeps its
		// own index in the upper 16 bits of the request code, so only the low 16 bits are
		// compared.
		assertEquals(1, started.requestCode & 0xffff);

		// Stopped first, as when the other app covers this screen; restart and resume afterwards
		// deliver the result.
		controller.pause().stop();
		long now = System.currentTimeMillis();
		// Trace of the payload: Maths has exams 20 and 25 days ahead, and a lowercase maths has
		// one 60 days ahead. Greek's exam is now and History's was 2 days ago. Art has exams 30
		// and 10 days ahead. Per the asserts, Greek and History are not imported, and the
		// lowercase maths adds neither a row nor an exam.
		String exams = "[{subjectName:'Maths',exams:[{examName:'Paper 1',date:" + (now + 20 * DAY) + "},"
				+ "{examName:'Paper 2',date:" + (now + 25 * DAY) + "}]},"
				+ "{subjectName:'maths',exams:[{examName:'Paper 3',date:" + (now + 60 * DAY) + "}]},"
				+ "{subjectName:'Greek',exams:[{examName:'Greek',date:" + now + "}]},"
				+ "{subjectName:'History',exams:[{examName:'History',date:" + (now - 2 * DAY) + "}]},"
				+ "{subjectName:'Art',exams:[{examName:'Art',date:" + (now + 30 * DAY) + "},"
				+ "{examName:'Portfolio',date:" + (now + 10 * DAY) + "}]}]";
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("exams", exams));
		controller.restart().resume();
		idle();
		assertEquals(Arrays.asList("Maths", "Art"), rows(R.id.subjectsListView, R.id.subjectsCellName));

		// The reloaded list has Art before Maths, while the page shows them in payload order; 4
		// exams are Maths' 2 plus Art's 2.
		assertEquals(Arrays.asList("Art 50 2", "Maths 50 2", "exams 4"), savedSubjects());
	}

	@Test
	public void aMovedPriorityIsShownAsAShareAndSavedOnLeavingThePage() throws Exception {
		saveSubjects("Art", "Biology");
		launchAndOpen(R.id.mainPrioritiesBtn);
		assertEquals(Arrays.asList("Art 50", "Biology 50"), rows(R.id.prioritiesListView,
				R.id.prioritiesCellSubjectName, R.id.prioritiesCellPercent));

		SeekBar art = (SeekBar) ((ListView) main.findViewById(R.id.prioritiesListView)).getChildAt(0).findViewById(R.id.seekBar);
		// Worked numbers: the saved values show that six presses raise Art from 50 to 56, and the
		// page shows each subject's share of the total: 56/106 ≈ 53% and 50/106 ≈ 47%.
		for (int i = 0; i < 6; i++)
			art.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(Arrays.asList("Art 53", "Biology 47"), rows(R.id.prioritiesListView,
				R.id.prioritiesCellSubjectName, R.id.prioritiesCellPercent));
		// Leaving through the pager arrow is what stores the new value, as savedSubjects then
		// shows.
		click(R.id.myViewPagerArrowRight);

		assertEquals(Arrays.asList("Art 56 2", "Biology 50 2", "exams 4"), savedSubjects());
	}
}
