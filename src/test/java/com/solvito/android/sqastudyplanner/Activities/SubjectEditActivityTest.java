/*
 * Exercises the subjects page and its subject editor: subjects with exams are added, a duplicate
 * refused, one edited, an edit cancelled, and the help tour paged. Each editor is built from the
 * intent the home activity started, and once it finishes home gets a cancelled result for that
 * intent. Saved data is checked after the database is reopened, listing each subject with its
 * exams as day offsets from today.
 */
package com.solvito.android.sqastudyplanner.Activities;

import com.solvito.android.sqastudyplanner.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.Database.DatabaseInitialiser;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.android.sqastudyplanner.Views.EditExamView;
import com.solvito.android.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SubjectEditActivityTest extends AppTestCase {

	private MainActivity main;
	/**
	 * The request home made for the current editor; returnFrom answers that same intent.
	 */
	private ShadowActivity.IntentForResult started;

	/**
	 * The framework clock stands still under Robolectric while the app's clock runs; the exam date
	 * picker (minimum: the app's now less a second) needs the framework's time of day to be later.
	 */
	@Before
	public void frameworkClockAtEndOfToday() {
		// If today began at midnight, this is 23:59:59 today.
		SystemClock.setCurrentTimeMillis(inDays(1).getTime() - 1000);
	}

	/**
	 * Local midnight today plus days; every exam date and offset here is measured from it.
	 */
	private static Date inDays(int days) {
		return DateUtils.getDateByAddingDays(DateHelper.getStartOfDate(new Date()), days);
	}

	private void openSubjectsPage() {
		main = launchApp().get();
		main.findViewById(R.id.mainSubjectsBtn).performClick();
		idle();
	}

	private SubjectEditActivity startedEditor() {
		started = shadowOf(main).getNextStartedActivityForResult();
		return Robolectric.buildActivity(SubjectEditActivity.class, started.intent).setup().get();
	}

	private void returnFrom(SubjectEditActivity editor) {
		assertTrue(editor.isFinishing());
		// Only the editor's finishing is checked; home then gets RESULT_CANCELED with no data,
		// whatever the editor set.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		idle();
	}

	/**
	 * Clicks the first view with the text; with no match, get(0) throws IndexOutOfBoundsException.
	 */
	private static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	/**
	 * The i-th child of the exams layout, cast to an exam row.
	 */
	private static EditExamView row(SubjectEditActivity editor, int i) {
		return (EditExamView) ((LinearLayout) editor.findViewById(R.id.editSubjectsLinearLayout)).getChildAt(i);
	}

	private static void pickDate(EditExamView row, int days) {
		row.getExamDateView().performClick();
		Calendar c = new GregorianCalendar();
		c.setTime(inDays(days));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Hours 1 and minutes 30 set a 90-minute ideal period, saved as preferred length 90 and listed
	 * as 01h 30m.
	 */
	private static void pickStudyPeriod(SubjectEditActivity editor, int hours, int minutes) {
		editor.findViewById(R.id.idealStudyPeriod).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hours, minutes);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The rows as a restarted app reads them: "name minutes [exam, ...]", by subject name. */
	private List<String> savedSubjects() throws Exception {
		// The connection is closed and the database initialised again, so the reads reflect only
		// what reached storage.
		closeSharedConnection();
		DatabaseInitialiser.initialise(RuntimeEnvironment.getApplication());
		List<String> saved = new ArrayList<String>();
		for (Subject subject : EntityLoader.getInstance().getSubjects().getSubjectsList()) {
			List<String> exams = new ArrayList<String>();
			for (Exam exam : subject.getExams()) {
				// Each exam becomes its name and day offset, e.g. Paper 2 at 25 days gives Paper 2
				// +25; sorting makes the loader's exam order irrelevant.
				exams.add(exam.name + " +" + DateUtils.countDayPeriods(inDays(0), exam.date));
			}
			Collections.sort(exams);
			saved.add(subject.getName() + " " + subject.getPreferredSessionLength() + " " + exams);
		}
		return saved;
	}

	private String listRow(int i) {
		// Row i of the subjects list as name and trimmed study length, e.g. Maths 01h.
		View row = ((ListView) main.findViewById(R.id.subjectsListView)).getChildAt(i);
		return ((TextView) row.findViewById(R.id.subjectsCellName)).getText() + " "
				+ ((TextView) row.findViewById(R.id.subjectsCellStudyLength)).getText().toString().trim();
	}

	/**
	 * Adds a subject through the editor: the name, the first row's date, a second named exam with
	 * its date, then Done and the return to the page.
	 */
	private void addSubject(String name, int firstExamDay, String secondExam, int secondExamDay) {
		shadowOf(main).clickMenuItem(R.id.breadcrumb_action_add);
		SubjectEditActivity editor = startedEditor();
		((EditText) editor.findViewById(R.id.editSubjectName)).setText(name);
		// The first exam takes the subject's name.
		pickDate(row(editor, 0), firstExamDay);
		row(editor, 1).getExamNameEditText().setText(secondExam);
		pickDate(row(editor, 1), secondExamDay);
		click(editor, "Done");
		returnFrom(editor);
	}

	/**
	 * Maths and Art go in with two exams each at the default 60 minutes; a lower-case maths is
	 * then refused with the duplicate-name error and the editor stays open, so the name check
	 * ignores case and nothing extra is saved.
	 */
	@Test
	public void subjectsWithTheirExamsAreAddedFromTheSubjectsPageButNotTwice() throws Exception {
		openSubjectsPage();
		addSubject("Maths", 20, "Paper 2", 25);
		addSubject("Art", 30, "Portfolio", 10);
		assertEquals("Maths 01h", listRow(0));
		assertEquals("Art 01h", listRow(1));

		shadowOf(main).clickMenuItem(R.id.breadcrumb_action_add);
		SubjectEditActivity editor = startedEditor();
		((EditText) editor.findViewById(R.id.editSubjectName)).setText("maths");
		pickDate(row(editor, 0), 5);
		click(editor, "Done");
		assertFalse(editor.isFinishing());
		assertEquals(editor.getString(R.string.edit_subject_duplicate_name),
				((EditText) editor.findViewById(R.id.editSubjectName)).getError().toString());

		// Art comes back before Maths, and Portfolio +10 is kept though it falls before Art's
		// first exam at +30.
		assertEquals(Arrays.asList("Art 60 [Art +30, Portfolio +10]", "Maths 60 [Maths +20, Paper 2 +25]"),
				savedSubjects());
	}

	/**
	 * Tapping Maths opens it with two exams; removing Paper 2 and setting 1 h 30 m is saved. A
	 * second edit changes the period and tries renaming to Art, which Done refuses; Cancel then
	 * drops both, so the list and saved data keep 90 minutes and one exam.
	 */
	@Test
	public void aTappedSubjectIsEditedAndCancelLeavesItAsSaved() throws Exception {
		EntityLoader loader = EntityLoader.getInstance();
		Subject maths = new Subject("Maths");
		loader.saveSubject(maths);
		loader.saveExam(new Exam("Paper 1", inDays(20), maths));
		loader.saveExam(new Exam("Paper 2", inDays(25), maths));
		maths.setExams(loader.getExamsForSubject(maths));
		Subject art = new Subject("Art");
		loader.saveSubject(art);
		loader.saveExam(new Exam("Portfolio", inDays(30), art));
		openSubjectsPage();

		ListView list = (ListView) main.findViewById(R.id.subjectsListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		SubjectEditActivity editor = startedEditor();
		assertEquals("Paper 2", row(editor, 1).getExamNameEditText().getText().toString());
		row(editor, 1).findViewById(R.id.examEditRemoveButton).performClick();
		pickStudyPeriod(editor, 1, 30);
		click(editor, "Done");
		returnFrom(editor);
		assertEquals("Maths 01h 30m", listRow(0));

		list.performItemClick(list.getChildAt(0), 0, 0);
		editor = startedEditor();
		pickStudyPeriod(editor, 2, 0);
		// A rename that Done refuses is put back too.
		((EditText) editor.findViewById(R.id.editSubjectName)).setText("Art");
		click(editor, "Done");
		assertFalse(editor.isFinishing());
		click(editor, "Cancel");
		returnFrom(editor);
		assertEquals("Maths 01h 30m", listRow(0));

		assertEquals(Arrays.asList("Art 60 [Portfolio +30]", "Maths 90 [Paper 1 +20]"), savedSubjects());
	}

	/**
	 * Help opens the study-period tip, whose message names the typed subject; next swaps in the
	 * exams tip and previous swaps back, each time leaving only one of the two fragments.
	 */
	@Test
	public void helpExplainsTheStudyPeriodThenTheExams() {
		SubjectEditActivity editor = Robolectric.buildActivity(SubjectEditActivity.class).setup().get();
		((EditText) editor.findViewById(R.id.editSubjectName)).setText("Maths");
		click(editor, "Help");
		DialogFragment period = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("TutorialStudyPeriod");
		assertTrue(((TextView) period.getView().findViewById(R.id.tutorial_message)).getText().toString().contains("Maths"));

		period.getView().findViewById(R.id.tutorialNextIconButton).performClick();
		idle();
		assertNull(editor.getSupportFragmentManager().findFragmentByTag("TutorialStudyPeriod"));
		DialogFragment exams = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("TutorialExams");
		exams.getView().findViewById(R.id.tutorialPreviousIconButton).performClick();
		idle();
		assertNull(editor.getSupportFragmentManager().findFragmentByTag("TutorialExams"));
		assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("TutorialStudyPeriod"));
	}
}
