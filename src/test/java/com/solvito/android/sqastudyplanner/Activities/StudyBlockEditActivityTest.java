/*
 * Drives the Availability page and its block editor end to end. Most tests store Maths with one
 * exam, launch the app and open Availability from home; each editor the page asks for is built
 * from the page's own intent while home is paused and stopped, then home is restarted, handed a
 * cancelled result and resumed, as Android orders it. Saved blocks are read back as day offsets
 * from today, so assertions hold on any date.
 */
package com.solvito.android.sqastudyplanner.Activities;

import com.solvito.android.sqastudyplanner.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.StudyBlock;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.android.util.DateUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StudyBlockEditActivityTest extends AppTestCase {

	/**
	 * The launched app's controller; the Availability page is inside it and is paused, restarted
	 * and resumed around each editor.
	 */
	private ActivityController<MainActivity> main;
	private Intent request;

	/**
	 * Local midnight today plus the given number of days; every date in these tests is built from
	 * it.
	 */
	private static Date inDays(int days) {
		return DateUtils.getDateByAddingDays(DateHelper.getStartOfDate(new Date()), days);
	}

	/** Maths with its last exam in the given number of days; Availability opened from home. */
	private void openAvailability(int lastExamInDays, StudyBlock... blocks) {
		Subject maths = new Subject("Maths");
		EntityLoader.getInstance().saveSubject(maths);
		EntityLoader.getInstance().saveExam(new Exam("Paper 1", inDays(lastExamInDays), maths));
		for (StudyBlock block : blocks) {
			EntityLoader.getInstance().saveStudyBlock(block, false);
		}
		main = launchApp();
		main.get().findViewById(R.id.mainAvailabilityBtn).performClick();
		idle();
	}

	/** Opens the editor the Availability page asked for; the page goes to the background meanwhile. */
	private StudyBlockEditActivity startedEditor() {
		// Takes the latest request the page made for a result and builds the editor from that very
		// intent, after pausing and stopping home as Android does when the editor covers it.
		request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		main.pause().stop();
		return Robolectric.buildActivity(StudyBlockEditActivity.class, request).setup().get();
	}

	/** The editor has closed: Android hands the result to the Availability page and resumes it. */
	private void backFrom(StudyBlockEditActivity editor) {
		assertTrue(editor.isFinishing());
		// Restart, deliver the result, then resume: Android hands a result over before resuming,
		// so the page's result handling runs first.
		main.restart();
		// The page gets RESULT_CANCELED with no data for the stored request, whatever the editor
		// set itself.
		shadowOf(main.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
		main.resume();
		idle();
	}

	/**
	 * Opens the view's date picker, sets it to today plus days and confirms with the positive
	 * button, as a user would.
	 */
	private static void pickDate(Activity editor, int viewId, int days) {
		editor.findViewById(viewId).performClick();
		Calendar date = Calendar.getInstance();
		date.setTime(inDays(days));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Hours and minutes of the time picker become a duration, so 1 and 30 are read back from the
	 * block as 90 minutes.
	 */
	private static void pickDuration(Activity editor, int viewId, int hours, int minutes) {
		editor.findViewById(viewId).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hours, minutes);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view may carry the text, so a missing or ambiguous button fails here instead
		// of the wrong one being clicked.
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
		idle();
	}

	/** A finger tap near the bottom left corner, away from any tooltip. */
	private static void tapBackground(Activity activity) {
		View root = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, root.getHeight() - 5, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, root.getHeight() - 5, 0));
		idle();
	}

	/** The tip shown once a removed one has faded out. */
	private static String shownTip(ViewGroup tips) {
		// Advances the main looper one second so a fade-out finishes and the removed tip leaves
		// its container; null means nothing is showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return tips.getChildCount() == 0 ? null
				: ((TextView) tips.getChildAt(0).findViewById(R.id.tutorial_message)).getText().toString();
	}

	private static long day(Date date) {
		// Rounds instead of truncating so a daylight-saving day doesn't shift the count: a date 23
		// hours after today's midnight gives 0.96, which rounds to day 1.
		return Math.round((date.getTime() - inDays(0).getTime()) / 86400000.0);
	}

	/** Saved blocks as "first day-last day mon/fri/sun minutes", days counted from today. */
	private static List<String> savedBlocks() {
		List<String> blocks = new ArrayList<String>();
		for (StudyBlock b : EntityLoader.getInstance().getStudyBlockList()) {
			blocks.add(day(b.getStartDate()) + "-" + day(b.getEndDate()) + " " + b.mondayStudyLength + "/"
					+ b.fridayStudyLength + "/" + b.sundayStudyLength);
		}
		return blocks;
	}

	/**
	 * A 1-30 Monday block is split around a new 8-15 Friday block once the overlap dialog is
	 * confirmed, leaving 1-7, 8-15 and 16-30; the middle row then gets 45 Monday minutes, and the
	 * third row is deleted in edit mode.
	 */
	@Test
	public void blocksAreAddedSplittingOthersThenEditedAndDeleted() {
		StudyBlock term = new StudyBlock();
		term.setStartDate(inDays(1));
		term.setEndDate(inDays(30));
		term.mondayStudyLength = 60;
		// The only exam is 40 days away, past the end of every block here.
		openAvailability(40, term);

		shadowOf(main.get()).clickMenuItem(R.id.breadcrumb_action_add);
		StudyBlockEditActivity editor = startedEditor();
		pickDate(editor, R.id.startDate, 8);
		pickDate(editor, R.id.endDate, 15);
		pickDuration(editor, R.id.fridayDuration, 1, 30);
		click(editor, "Done");
		AlertDialog overlap = ShadowAlertDialog.getLatestAlertDialog();
		// Saving an overlapping block shows the splits-required dialog; the split is checked only
		// after its positive button.
		assertEquals(editor.getString(R.string.availability_block_edit_splits_required_title), shadowOf(overlap).getTitle());
		overlap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("1-7 60/0/0", "8-15 0/90/0", "16-30 60/0/0"), savedBlocks());
		backFrom(editor);

		ListView list = (ListView) main.get().findViewById(R.id.availabilityListView);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		editor = startedEditor();
		pickDuration(editor, R.id.mondayDuration, 0, 45);
		click(editor, "Done");
		backFrom(editor);
		assertEquals(Arrays.asList("1-7 60/0/0", "8-15 45/90/0", "16-30 60/0/0"), savedBlocks());

		// Edit mode must show a delete button on the third row; the removal is checked only after
		// editBtnDone ends the mode.
		shadowOf(main.get()).clickMenuItem(R.id.breadcrumb_action_edit);
		idle();
		list = (ListView) main.get().findViewById(R.id.availabilityListView);
		View delete = list.getChildAt(2).findViewById(R.id.availabilityCellDeleteBtn);
		assertTrue(delete.isShown());
		delete.performClick();
		main.get().findViewById(R.id.editBtnDone).performClick();
		idle();
		assertEquals(Arrays.asList("1-7 60/0/0", "8-15 45/90/0"), savedBlocks());
	}

	/**
	 * The first block's editor runs a two-step tour: next and previous move between the dates and
	 * duration tips, OK dismisses it, Help brings back the first tip and a background tap closes
	 * it. After saving, the page shows a congratulations tip that a tap also closes.
	 */
	@Test
	public void firstBlockHasATourAndIsCongratulated() {
		openAvailability(40);
		shadowOf(main.get()).clickMenuItem(R.id.breadcrumb_action_add);
		StudyBlockEditActivity editor = startedEditor();

		ViewGroup tips = (ViewGroup) editor.findViewById(R.id.AvailabilityEditTooltipUpPromptRelativeLayout);
		assertEquals(editor.getString(R.string.prompt_edit_availability_dates_message), shownTip(tips));
		tips.findViewById(R.id.tutorialNextIconButton).performClick();
		assertEquals(editor.getString(R.string.prompt_edit_availability_duration_message), shownTip(tips));
		tips.findViewById(R.id.tutorialPreviousIconButton).performClick();
		assertEquals(editor.getString(R.string.prompt_edit_availability_dates_message), shownTip(tips));
		tips.findViewById(R.id.tutorialNextIconButton).performClick();
		assertEquals(editor.getString(R.string.prompt_edit_availability_duration_message), shownTip(tips));
		click(editor, editor.getString(R.string.tutorial_ok));
		assertEquals(null, shownTip(tips));
		click(editor, "Help");
		assertEquals(editor.getString(R.string.prompt_edit_availability_dates_message), shownTip(tips));
		tapBackground(editor);
		assertEquals(null, shownTip(tips));

		pickDuration(editor, R.id.sundayDuration, 2, 0);
		click(editor, "Done");
		// With no dates picked the block runs from today, day 0, to day 39, the day before the
		// exam 40 days out.
		assertEquals(Arrays.asList("0-39 0/0/120"), savedBlocks());
		backFrom(editor);

		ViewGroup congrats = (ViewGroup) main.get().findViewById(R.id.AvailabilityTooltipUpPromptRelativeLayout);
		assertEquals(editor.getString(R.string.prompt_my_availability_tutorial_congratulations_message), shownTip(congrats));
		tapBackground(main.get());
		assertEquals(null, shownTip(congrats));
	}

	/**
	 * Days 8 to 10 cover three weekdays, so four of the seven durations must be disabled and drawn
	 * in the disabled colour, the rest in the accent colour.
	 */
	@Test
	public void aShortBlockGreysTheDurationsOfItsMissingDays() {
		openAvailability(40);
		shadowOf(main.get()).clickMenuItem(R.id.breadcrumb_action_add);
		StudyBlockEditActivity editor = startedEditor();
		pickDuration(editor, R.id.mondayDuration, 1, 0);
		pickDate(editor, R.id.startDate, 8);
		pickDate(editor, R.id.endDate, 10);

		int greyed = 0;
		for (int id : new int[] {R.id.mondayDuration, R.id.tuesdayDuration, R.id.wednesdayDuration,
				R.id.thursdayDuration, R.id.fridayDuration, R.id.saturdayDuration, R.id.sundayDuration}) {
			TextView duration = (TextView) editor.findViewById(id);
			// Reads the colour of the span over the first character of the duration text.
			TextAppearanceSpan value = ((Spanned) duration.getText()).getSpans(0, 1, TextAppearanceSpan.class)[0];
			int color = duration.isEnabled() ? R.color.accent : R.color.disabled;
			assertEquals(editor.getResources().getColor(color), value.getTextColor().getDefaultColor());
			greyed += duration.isEnabled() ? 0 : 1;
		}
		assertEquals(4, greyed);
	}

	/**
	 * Built with no intent and no stored exam, the editor must still let both dates be picked, and
	 * the end date must not show its no-date placeholder.
	 */
	@Test
	public void withNoExamTheDatesStillOpen() {
		StudyBlockEditActivity editor = Robolectric.buildActivity(StudyBlockEditActivity.class).setup().get();
		pickDate(editor, R.id.startDate, 2);
		pickDate(editor, R.id.endDate, 9);
		assertFalse(((TextView) editor.findViewById(R.id.endDate)).getText().toString()
				.equals(editor.getString(R.string.blockEndDateViewNullAlternate)));
	}

	/**
	 * With the only exam today, a block cannot end before it; Done must show the database error,
	 * keep the editor open and save nothing.
	 */
	@Test
	public void aBlockNotEndingBeforeTheLastExamIsNotSaved() {
		openAvailability(0);
		shadowOf(main.get()).clickMenuItem(R.id.breadcrumb_action_add);
		StudyBlockEditActivity editor = startedEditor();
		pickDuration(editor, R.id.sundayDuration, 2, 0);
		click(editor, "Done");

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.getString(R.string.database_error_title), shadowOf(error).getTitle());
		assertFalse(editor.isFinishing());
		assertEquals(0, savedBlocks().size());
	}
}
