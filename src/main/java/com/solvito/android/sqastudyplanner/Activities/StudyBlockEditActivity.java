package com.solvito.android.sqastudyplanner.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvito.android.sqastudyplanner.Analytics.StudyPlannerTracker;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.SQASaveResult;
import com.solvito.android.sqastudyplanner.Model.StudyBlock;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.android.sqastudyplanner.Views.DateTextView;
import com.solvito.android.sqastudyplanner.Views.DurationTextView;
import com.solvito.android.sqastudyplanner.Views.DurationTimePickerDialog;
import com.solvito.android.sqastudyplanner.Views.PromptToolTipRelativeLayout;
import com.solvito.android.util.DateUtils;
import com.solvito.util.Log;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Screen for creating or editing one StudyBlock: its start and end dates and a study length in
 * minutes for each weekday. Changes are held on studyBlock and are only saved when Done is
 * pressed.
 */
public class StudyBlockEditActivity extends Activity {
	
	private static final String TAG = Log.generateTag("sqa", StudyBlockEditActivity.class);
	
	/**
	 * Intent extra key carrying the id of the block to edit. An absent or zero id opens a new
	 * block instead.
	 */
	public final static String BLOCK_EDIT_ID = "blockId";
	
	private StudyBlock studyBlock;
	
	private Calendar startDate;
	
	private Calendar endDate;
	
	public static final String SCREEN_TRACKING = "Study Block Edit Screen";
	private StudyPlannerTracker gaTracking;
	
	private ToolTipView promptTooltipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_availability_block_edit);
		
		long studyBlockId;
		
		if (savedInstanceState == null){
			studyBlockId = getIntent().getLongExtra(BLOCK_EDIT_ID, 0 );
			
		} else {
			studyBlockId = savedInstanceState.getLong(BLOCK_EDIT_ID, 0);
		}
		
		// Id 0 means a new block. Its start defaults to now and its end to the day before the last
		// exam, raised to the start if that day has already passed. With no exam the end stays
		// unset.
		if ( studyBlockId == 0 ){
			this.studyBlock = new StudyBlock();
		
			//default to today
			this.studyBlock.setStartDate(new Date());
			
			Exam lastExam = EntityLoader.getInstance().getLastExam();
			if ( lastExam == null )
				;
			else {
				Date defaultEndDate = DateUtils.getDateByAddingDays(lastExam.date, -1);
				if ( defaultEndDate.before(this.studyBlock.getStartDate()) )
					defaultEndDate = this.studyBlock.getStartDate();
			this.studyBlock.setEndDate(defaultEndDate);
			}
			
		} else {
			this.studyBlock = EntityLoader.getInstance().getStudyBlock(studyBlockId);
		}
		
		//Disable days until dates are set.
		findViewById(R.id.dayLayout).setEnabled(false);
		
		//Enable days if range under a week. With no exam a new block has no end yet.
		if ( studyBlock.getEndDate() != null &&
				!DateUtils.datesAreForSameDay(studyBlock.getStartDate(), studyBlock.getEndDate()) &&
				DateUtils.countDayPeriods(studyBlock.getStartDate(), studyBlock.getEndDate(), true) < 7 )
			enableDays(studyBlock.getStartDate(), studyBlock.getEndDate());
		
		getActionBar().hide();
		
		populateStartDateView();
		populateEndDateView();
		
		setDurationOnView(R.id.mondayDuration);
		setDurationOnView(R.id.tuesdayDuration);
		setDurationOnView(R.id.wednesdayDuration);
		setDurationOnView(R.id.thursdayDuration);
		setDurationOnView(R.id.fridayDuration);
		setDurationOnView(R.id.saturdayDuration);
		setDurationOnView(R.id.sundayDuration);
		
		if ( shouldDisplayPrompts() )
			showDatePrompt();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new tracker is made on every resume and stopped on every pause. gaTracking is null
		// until the first onResume, so click handlers rely on running after it.
		setupTracking();
		trackScreen();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		gaTracking.stopTracking();
	}
	
	protected void setupTracking(){
		gaTracking = new StudyPlannerTracker();
	}
	
	protected void trackScreen(){
		gaTracking.trackScreen(StudyBlockEditActivity.SCREEN_TRACKING);
	}
	
	private void populateStartDateView(){
		
		final DateTextView startDateView = (DateTextView)findViewById(R.id.startDate);
		
		startDateView.setDate(studyBlock.getStartDate(), getBaseContext().getString(R.string.blockStartDateViewNullAlternate));
		startDateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, ""+v);
				startDate = new GregorianCalendar();
				if( studyBlock.getStartDate() != null )
					startDate.setTime(studyBlock.getStartDate());
				DatePickerDialog startDateDialog = new DatePickerDialog(StudyBlockEditActivity.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						
						// Logging and tracking only happen while the picker is on screen. The date
						// is applied either way.
						if ( view.isShown()){
							Log.d(TAG, "onDateSet " + view + " - year: " + year + ", month: " + monthOfYear + ", day: " + dayOfMonth);
							gaTracking.editAvailabilityScreenStartDateChanged();
						}
						
						// The calendar keeps the time of day from the old start date, or from now,
						// because set() only replaces the date fields. monthOfYear is zero-based,
						// as Calendar.MONTH expects.
						startDate.set(year, monthOfYear, dayOfMonth);
						studyBlock.setStartDate(startDate.getTime());
						startDateView.setDate(studyBlock.getStartDate(), getBaseContext().getString(R.string.blockStartDateViewNullAlternate));

						// A range of a week or more contains every weekday, so all of them are
						// enabled. Otherwise every day is disabled first, so days left enabled by
						// an earlier, wider range are switched off, and then only the weekdays
						// inside the range are enabled again. With no end yet (no exam), the days
						// stay as they are until an end is picked.
						if (studyBlock.getEndDate() == null) {
						} else if (!DateUtils.datesAreForSameDay(studyBlock.getStartDate(), studyBlock.getEndDate()) && 
								DateUtils.countDayPeriods(studyBlock.getStartDate(), studyBlock.getEndDate(), true) >= 7 ) {
							enableAllDays();
						} else {
							disableAllDays();
							enableDays(studyBlock.getStartDate(), studyBlock.getEndDate());
						}
					}
				}, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH),
						startDate.get(Calendar.DAY_OF_MONTH));
					
				startDateDialog.setTitle("Set Start Date");
				// The start of today keeps today selectable in the picker.
				Date minDate = DateHelper.getStartOfDate(new Date());
				
				startDateDialog.getDatePicker().setMinDate( minDate.getTime() );
				
				// The latest start is the day before the last exam, or the block's end when there
				// is no exam, capped at the block's end so the start cannot pass the end, then
				// raised to minDate so the max is never below the min. With neither there is no max.
				Exam lastExam = EntityLoader.getInstance().getLastExam();
				Date maxDate = lastExam != null ? DateUtils.getDateByAddingDays(lastExam.date, -1) : studyBlock.endDate;
				if ( maxDate != null ) {
					if ( studyBlock.endDate != null && maxDate.after(studyBlock.endDate) )
						maxDate = studyBlock.endDate;
					if (maxDate.before(minDate))
						maxDate = minDate;
					startDateDialog.getDatePicker().setMaxDate(maxDate.getTime());
				}
				
				startDateDialog.getDatePicker().setCalendarViewShown(false);
				
				startDateDialog.show();
			}
			
		});
	}
	
	private void populateEndDateView(){
		
		final DateTextView endDateView = (DateTextView)findViewById(R.id.endDate);
		
		endDateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, ""+v);
				endDate = new GregorianCalendar();
				if( studyBlock.getEndDate() != null )
					endDate.setTime(studyBlock.getEndDate());
				DatePickerDialog endDateDialog = new DatePickerDialog(StudyBlockEditActivity.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						
						if ( view.isShown() ){
							Log.d(TAG, "onDateSet " + view + " - year: " + year + ", month: " + monthOfYear + ", day: " + dayOfMonth);
							gaTracking.editAvailabilityScreenEndDateChanged();
						}
						
						endDate.set(year, monthOfYear, dayOfMonth);
						studyBlock.setEndDate(endDate.getTime());
						endDateView.setDate(studyBlock.getEndDate(), getBaseContext().getString(R.string.blockEndDateViewNullAlternate));

						if (!DateUtils.datesAreForSameDay(studyBlock.getStartDate(), studyBlock.getEndDate()) && 
								DateUtils.countDayPeriods(studyBlock.getStartDate(), studyBlock.getEndDate(), true) >= 7 ) {
							enableAllDays();
						} else {
							disableAllDays();
							enableDays(studyBlock.getStartDate(), studyBlock.getEndDate());
						}
					}
						}, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH),
							endDate.get(Calendar.DAY_OF_MONTH));
				
				endDateDialog.setTitle("Set End Date");
				// The earliest end is the later of today and the block's start.
				Date minDate = DateHelper.getStartOfDate(new Date());
				if (minDate.before(studyBlock.startDate))
					minDate = studyBlock.startDate;
				endDateDialog.getDatePicker().setMinDate(minDate.getTime());
				
				// The latest end is the day before the last exam; with no exam there is no max.
				// The max is lifted to minDate so the picker never gets a max below its min.
				Exam lastExam = EntityLoader.getInstance().getLastExam();
				if ( lastExam != null ) {
					Date maxDate = DateUtils.getDateByAddingDays(lastExam.date, -1);
					if ( maxDate.before(minDate) )
						maxDate = minDate;
					endDateDialog.getDatePicker().setMaxDate(maxDate.getTime());
				}
				
				endDateDialog.getDatePicker().setCalendarViewShown(false);
				
				endDateDialog.show();
			}
			
		});
		
		// With no end date, the view shows the alternate text instead.
		endDateView.setDate(studyBlock.getEndDate(), getBaseContext().getString(R.string.blockEndDateViewNullAlternate));
	}
	
	private void setDurationOnView(final int durationViewId){
		final DurationTextView durationTextView = (DurationTextView)findViewById(durationViewId);
		
		durationTextView.setDuration(durationForView(studyBlock, durationViewId));
		
		durationTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, ""+v);
				long studyLength = durationForView(studyBlock, durationViewId);
				// Stored lengths are minutes, so 150 is shown as 2 hours 30 minutes.
				int initialHours = (int) (studyLength / 60);
				int initialMinutes = (int) (studyLength % 60);
				DurationTimePickerDialog durationDialog = new DurationTimePickerDialog(
						StudyBlockEditActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
						// Converts the picked hours and minutes back to minutes, so 1:45 becomes
						// 105.
						int durationMinutes = hourOfDay*60 + minutes;
						durationTextView.setDuration(durationMinutes);
						updateDurationForView(durationMinutes, durationViewId);
					}
				}, initialHours, initialMinutes, true);
				
				durationDialog.setTitle("Set Duration");
				durationDialog.show();
			}
		});
	}
	
	/**
	 * Maps a weekday duration view to its length on the block. An unknown id yields 0.
	 */
	private long durationForView(StudyBlock block, int durationViewId){
		long length;
		
		switch (durationViewId) {
		case R.id.mondayDuration:
			length = block.mondayStudyLength;
			break;
		case R.id.tuesdayDuration:
			length = block.tuesdayStudyLength;
			break;
		case R.id.wednesdayDuration:
			length = block.wednesdayStudyLength;
			break;
		case R.id.thursdayDuration:
			length = block.thursdayStudyLength;
			break;
		case R.id.fridayDuration:
			length = block.fridayStudyLength;
			break;
		case R.id.saturdayDuration:
			length = block.saturdayStudyLength;
			break;
		case R.id.sundayDuration:
			length = block.sundayStudyLength;
			break;
		default:
			length = 0;
		}
		
		return length;
	}
	
	/**
	 * Writes the length for the weekday of the given view. An unknown id changes nothing.
	 */
	private void updateDurationForView(int duration, int durationViewId){
		switch (durationViewId) {
		case R.id.mondayDuration:
			studyBlock.mondayStudyLength = duration;
			break;
		case R.id.tuesdayDuration:
			studyBlock.tuesdayStudyLength = duration;
			break;
		case R.id.wednesdayDuration:
			studyBlock.wednesdayStudyLength = duration;
			break;
		case R.id.thursdayDuration:
			studyBlock.thursdayStudyLength = duration;
			break;
		case R.id.fridayDuration:
			studyBlock.fridayStudyLength = duration;
			break;
		case R.id.saturdayDuration:
			studyBlock.saturdayStudyLength = duration;
			break;
		case R.id.sundayDuration:
			studyBlock.sundayStudyLength = duration;
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(BLOCK_EDIT_ID, studyBlock.getOid());
	}

	public void onClickCancel(View v){
		
		gaTracking.editAvailabilityScreenCancelPressed();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.availability_block_cancel_confirmation)).setPositiveButton(getString(R.string.yes),  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				gaTracking.editAvailabilityScreenCancelChangesYesPressed();
				
				// The pickers change studyBlock in place before any save. The caches are cleared
				// before leaving, so those unsaved changes are not read back.
				EntityLoader.getInstance().clearCaches();
				
				setResult(RESULT_CANCELED);
				finish();
				
			}
		}).setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gaTracking.editAvailabilityScreenCancelChangesNoPressed();
			}
			
		}).show();
	}
	
	public void onClickDone(View v){
		
		gaTracking.editAvailabilityScreenDonePressed();
		
		// This must be read before saving, because a successful save means blocks exist
		// afterwards.
		Boolean isFirstAvailabilityBlock = hasNoStudyBlocks();
		
		// false asks the loader not to split conflicting blocks. If splits are needed,
		// showResultError offers a retry with splitting allowed.
		SQASaveResult result = EntityLoader.getInstance().saveStudyBlock(studyBlock, false);
		if (result.equals(SQASaveResult.SQASaveResultOK)) {
			saveFirstStudyBlockPreferences(isFirstAvailabilityBlock);
			finish();	
		} else {
			showResultError(result);
		}
	}
	
	private boolean hasNoStudyBlocks() {
		return !EntityLoader.getInstance().hasStudyBlocks();
	}
	
	private void saveFirstStudyBlockPreferences(Boolean isFirstAvailabilityBlock) {
		Context context = getApplicationContext();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(getString(R.string.prefs_is_first_study_block_added), isFirstAvailabilityBlock);
		// commit() writes synchronously before finish() closes the screen.
		editor.commit();
	}
	
	/**
	 * Shows a dialog matching the failed save result. Any result without its own case gets the
	 * generic database error.
	 */
	private void showResultError(SQASaveResult result) {
		String title, message;
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		
		switch (result) {
			case SQASaveResultFailedSplitsRequired:
				
				title = getString(R.string.availability_block_edit_splits_required_title);
				message = getString(R.string.availability_block_edit_splits_required_message);
				
				dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						gaTracking.editAvailabilityScreenDoneConflictingBlocksCancel();
					}
				});
				
				dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The user agreed to splitting, so the save is retried with it allowed. A
						// further failure shows its own error dialog.
						SQASaveResult result = EntityLoader.getInstance().saveStudyBlock(studyBlock, true);
						if (result.equals(SQASaveResult.SQASaveResultOK)) {
							
							gaTracking.editAvailabilityScreenDoneConflictingBlocksOK();
							
							finish();
						} else {
							showResultError(result);
						}
						
					}
				});
				
				break;
			case SQASaveResultFailedNoStudies:
				
				title = getString(R.string.availability_block_edit_no_studies_title);
				message = getString(R.string.availability_block_edit_no_studies_message);
				
				dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				break;
			case SQASaveResultFailedStartBeforeToday:
				
				title = getString(R.string.availability_block_edit_start_date_in_past_title);	
				message = getString(R.string.availability_block_edit_start_date_in_past_message);
				
				dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				break;
			default:
				title = getString(R.string.database_error_title);
				message = getString(R.string.database_error_message);
				
				dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				break;
		}
				
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		
		dialogBuilder.show();
	}
	
	private void enableAllDays(){
		LinearLayout layout = (LinearLayout) findViewById(R.id.dayLayout);
		for (int i = 0; i < layout.getChildCount(); i++){
			LinearLayout l = (LinearLayout) layout.getChildAt(i);
			
			enableLayoutChildren(l);
		}
	}
	
	private void enableLayoutChildren(LinearLayout layout){
		for (int i = 0; i < layout.getChildCount(); i++){
			layout.getChildAt(i).setEnabled(true);
		}
	}
	
	private void disableAllDays(){
		LinearLayout layout = (LinearLayout) findViewById(R.id.dayLayout);
		for (int i = 0; i < layout.getChildCount(); i++){
			LinearLayout l = (LinearLayout) layout.getChildAt(i);
			
			disableLayoutChildren(l);
		}
	}
	
	private void disableLayoutChildren(LinearLayout layout){
		for (int i = 0; i < layout.getChildCount(); i++){
			layout.getChildAt(i).setEnabled(false);
		}
	}
	
	/**
	 * Enables the weekday rows for every calendar day from start to end, the end day included. The
	 * start is cloned so stepping d leaves the caller's date unchanged. If the start is after the
	 * end, nothing is enabled.
	 */
	private void enableDays(Date startDate, Date endDate){
		
		Date d = (Date)startDate.clone();
		
		// The same-day check includes the end day even when its time of day is earlier than d's.
		while (d.before(endDate) || DateUtils.datesAreForSameDay(d, endDate) ){
			switch (DateHelper.dayOfWeek(d)) {
			case Calendar.SUNDAY:
			{
				LinearLayout l = (LinearLayout) findViewById(R.id.sundayLayout);
				enableLayoutChildren(l);
				break;
			}
			case Calendar.MONDAY:
			{
				LinearLayout l = (LinearLayout) findViewById(R.id.mondayLayout);
				enableLayoutChildren(l);
				break;
			}
			case Calendar.TUESDAY:
			{
				LinearLayout l = (LinearLayout) findViewById(R.id.tuesdayLayout);
				enableLayoutChildren(l);
				break;
			}
			case Calendar.WEDNESDAY:
			{
				LinearLayout l = (LinearLayout) findViewById(R.id.wednesdayLayout);
				enableLayoutChildren(l);
				break;
			}
			case Calendar.THURSDAY:
			{
				LinearLayout l = (LinearLayout) findViewById(R.id.thursdayLayout);
				enableLayoutChildren(l);
				break;
			}
			case Calendar.FRIDAY:
			{
				LinearLayout l = (LinearLayout) findViewById(R.id.fridayLayout);
				enableLayoutChildren(l);
				break;
			}
			case Calendar.SATURDAY:
			{
				LinearLayout l = (LinearLayout) findViewById(R.id.saturdayLayout);
				enableLayoutChildren(l);
				break;
			}
			}
			
			d = DateUtils.getDateByAddingDays(d, 1);
		}
	}

	/**
	 * The tutorial prompts only appear until the first study block exists.
	 */
	private boolean shouldDisplayPrompts() {
		return !EntityLoader.getInstance().hasStudyBlocks();
	}

	private void showDatePrompt(){
		
		View.OnClickListener onNextClickListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						showDurationPrompt();
                    }
                };
				
		showPrompt(findViewById(R.id.startDate),
		getText(R.string.prompt_edit_availability_title),
		getText(R.string.prompt_edit_availability_dates_message),
		null,
		onNextClickListener, 
		null);
	}

	private void showDurationPrompt(){
		View.OnClickListener onNextClickListener =
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePrompt();
			}
		};
	
		View.OnClickListener onPreviousClickListener =
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePrompt();
			}
		};		
				
		// The second step points at the Friday row as the anchor for the duration explanation.
		showPrompt(findViewById(R.id.fridayLayout),
                getText(R.string.prompt_edit_availability_title),
                getText(R.string.prompt_edit_availability_duration_message),
				getText(R.string.tutorial_ok),
				onNextClickListener, 
                onPreviousClickListener);
	}
	
	/**
	 * A null nextText shows the icon Next button; otherwise the text button is shown with that
	 * label. A null previous listener hides the Previous button.
	 */
	private void showPrompt(
			View promptOriginView,
			CharSequence title,
			CharSequence message,
            CharSequence nextText,
			View.OnClickListener onNextClickListener,
			View.OnClickListener onPreviousClickListener){
		
		PromptToolTipRelativeLayout toolTipRelativeLayout = (PromptToolTipRelativeLayout)findViewById(R.id.AvailabilityEditTooltipUpPromptRelativeLayout);
		showPromptTooltipForLayout(toolTipRelativeLayout, promptOriginView);

		TextView promptTitle = (TextView)promptTooltipView.findViewById(R.id.tutorial_title);
		promptTitle.setText(title);
		
		TextView promptMessage = (TextView)promptTooltipView.findViewById(R.id.tutorial_message);
		promptMessage.setText(message);

		ImageButton promptNext = (ImageButton)promptTooltipView.findViewById(R.id.tutorialNextIconButton);
		promptNext.setVisibility(nextText == null ? View.VISIBLE : View.GONE);
		if ( nextText == null )
			promptNext.setOnClickListener(onNextClickListener);
		else {
			Button promptNextText = (Button)promptTooltipView.findViewById(R.id.tutorialNextTextButton);
			promptNextText.setVisibility(View.VISIBLE);
			promptNextText.setText(nextText);
			promptNextText.setOnClickListener(onNextClickListener);
		}
        
        ImageButton promptPrev = (ImageButton)promptTooltipView.findViewById(R.id.tutorialPreviousIconButton);
        promptPrev.setOnClickListener(onPreviousClickListener);
        promptPrev.setVisibility(onPreviousClickListener == null ? View.GONE : View.VISIBLE);
        
	}
	
	private void showPromptTooltipForLayout(PromptToolTipRelativeLayout toolTipRelativeLayout, View promptOriginView) {
		// Any current tooltip is removed first so only one prompt shows at a time.
		hidePrompt();
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the tooltip takes it as its content view.
		View tutorialView = inflater.inflate(R.layout.fragment_tutorial, null);
		
		ToolTip toolTip = new ToolTip()
				.withContentView(tutorialView)
				.withColor(getResources().getColor(R.color.tutorial_bg))
				.withoutShadow()
				.withAnimationType(ToolTip.AnimationType.FROM_TOP);
		
		promptTooltipView = toolTipRelativeLayout.showToolTipForView(toolTip, promptOriginView);
		
		setPromptOverlayVisibility(true);
	}
	
	public void onClickHelp(View v){
		// Help only starts the tour when no prompt is already showing.
		if (promptTooltipView == null) 
			showDatePrompt();
		
		gaTracking.editAvailabilityScreenHelpPressed();
	}
	
	public void promptBackgroundClicked(View v) {
		hidePrompt();
	}
	
	/**
	 * Clearing the field lets onClickHelp tell that no prompt is open.
	 */
	private void hidePrompt(){
		setPromptOverlayVisibility(false);
		if (promptTooltipView != null) {
			promptTooltipView.remove();
			promptTooltipView = null;
		}
	}
	
	private void setPromptOverlayVisibility(Boolean shouldDisplay) {
		LinearLayout promptOverlay = (LinearLayout)findViewById(R.id.AvailabilityEditPromptOverlay);
		promptOverlay.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
	}
}
