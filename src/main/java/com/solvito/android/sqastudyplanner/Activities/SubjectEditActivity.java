/*
 * Edits one subject and its exams. onCreate loads the subject by id, or starts a new one, and
 * lists its exams; populateExamsLayout shows each as an EditExamView and rebuilds them whenever an
 * exam changes or is removed. The exam list is kept ending with an incomplete placeholder entry
 * for the user to fill in. Done validates the name and every started exam, saves the subject,
 * saves the complete exams and deletes stored ones no longer listed; Cancel restores the edited
 * fields and leaves. Help opens a two-step tutorial, and a tracker created on resume and stopped
 * on pause logs each action.
 */
package com.solvito.android.sqastudyplanner.Activities;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvito.android.sqastudyplanner.Analytics.StudyPlannerTracker;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Fragments.TutorialDialogFragment;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.SQASaveResult;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.Model.Tutorial;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Views.DateTextView;
import com.solvito.android.sqastudyplanner.Views.DurationTextView;
import com.solvito.android.sqastudyplanner.Views.DurationTimePickerDialog;
import com.solvito.android.sqastudyplanner.Views.EditExamView;
import com.solvito.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubjectEditActivity extends FragmentActivity implements
        TimePickerDialog.OnTimeSetListener, EditExamView.OnExamEdit, TutorialDialogFragment.TutorialNavigator {

	/**
	 * Tags used both to show each tutorial dialog and to tell, in the navigator callbacks, which
	 * step was tapped.
	 */
	public static final String TUTORIAL_STUDY_PERIOD = "TutorialStudyPeriod";
    public static final String TUTORIAL_EXAMS        = "TutorialExams";

	private static final String TAG                   = Log.generateTag("sqa", SubjectEditActivity.class);

    /**
     * Intent extra and saved-state key holding the subject's id. 0 means a new subject.
     */
    public static final String  SUBJECT_EDIT_ID = "subjectId";
    private  Subject            subject;
    
    private EditText            subjectName;
    private TextView            editSubjectExamsHeading;
    private LinearLayout        editExamsLayout;

    /**
     * Exam objects edited in place by the rows. Index i matches child i of editExamsLayout, which
     * examValidation relies on when setting row errors.
     */
    private List<Exam>          exams;

	/**
	 * Last subject name copied into the first exam's name by the name watcher. While the first
	 * exam's name still equals it, further typing keeps overwriting it.
	 */
	private String firstExamSubjectName = null;

	/**
	 * True when an existing subject was loaded; passed with every tracking event.
	 */
	private boolean isEditingExisting = false;

	/**
	 * Value as loaded, put back by onClickCancel.
	 */
	private int savedSessionLength;

	private String savedName;

    private StudyPlannerTracker gaTracking;

	public static final String SCREEN_TRACKING = "Subject Edit Screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subject_edit);

        long id;
        
        if(savedInstanceState == null)
        {
        	id = getIntent().getLongExtra(SUBJECT_EDIT_ID, 0);
        }
        else
        {
        	id = savedInstanceState.getLong(SUBJECT_EDIT_ID, 0);
        }
        
        // Id 0 means there is nothing to load, so a new subject starts with a 60-minute preferred
        // session.
        if(id == 0)
        {
        	subject = new Subject();
        	subject.setPreferredSessionLength(60);
        }
        else
        {
        	subject = EntityLoader.getInstance().getSubject(id);
        	isEditingExisting  = true;
        }
        savedSessionLength = subject.getPreferredSessionLength();
        savedName = subject.getName();

        getActionBar().hide();
        
        // populateExamsLayout runs before setupViews, so subjectName is still null here. The
        // placeholder added for a subject with no exams therefore gets no name.
        exams = EntityLoader.getInstance().getExamsForSubject(subject);
        populateExamsLayout();
        setupViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        setupTracking();
		trackScreen();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        gaTracking.stopTracking();

    }

    protected void setupTracking()
    {
        gaTracking = new StudyPlannerTracker();
    }

    protected void trackScreen()
    {
    	gaTracking.trackScreen(SCREEN_TRACKING);
    }

    private void setupViews() {
    	subjectName = (EditText) findViewById(R.id.editSubjectName);
    	// The watcher is added before the setText call below, so filling in an existing subject's
    	// name also runs it once.
    	subjectName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//If the user types a subject name then hide any errors
				if(subjectName != null) {
					Editable subjectNameText = subjectName.getText();
					if (subjectNameText.length() > 0) {
						subjectName.setError(null);
						// editSubjectExamsHeading is assigned only after the setText call in
						// setupViews, so it can still be null during that first run.
						if (editSubjectExamsHeading != null)
							editSubjectExamsHeading.setError(null);

						//Automatically set the subject name for Exam1 if it has never been set or the exams subject name matches the previous subject name
						if(exams.size() > 0) {
							Exam exam = exams.get(0);
							// For example, typing M, Ma, Mat fills an empty first exam name with
							// M, then Ma, then Mat, because each time it still equals the last
							// copied name. Once the user renames the exam to Paper 1, it no longer
							// matches and is left alone.
							if (exam.name == null || exam.name.length() == 0 || exam.name.equals(firstExamSubjectName)) {
								exam.name = firstExamSubjectName = subjectNameText.toString();
								// Rebuilds every exam row so the new name shows; this happens on
								// each keystroke while the condition holds.
								populateExamsLayout();
							}
						}
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

    	subjectName.setText(subject.name);    	
    	DurationTextView idealStudyPeriod = (DurationTextView) findViewById(R.id.idealStudyPeriod);
    	idealStudyPeriod.setDuration(subject.getPreferredSessionLength());
    	editSubjectExamsHeading = (TextView) findViewById(R.id.editSubjectExamsHeading);
    }

    /**
     * Rebuilds the list from scratch. The placeholder is topped up, all rows are removed, and one
     * EditExamView per exam is added with fresh watchers, so row state is carried only by the Exam
     * objects.
     */
    private void populateExamsLayout() {
    	
    	editExamsLayout = (LinearLayout) findViewById(R.id.editSubjectsLinearLayout);

    	ensureEmptyExamAtEndOfList(exams);
    	
    	editExamsLayout.removeAllViews();
    	
    	for(Exam exam : exams) {
            final EditExamView examEditor = new EditExamView(this, exam, this);
            setExamNameEditTextWatcher(examEditor.getExamNameEditText());
            setExamDateTextWatcher(examEditor.getExamDateView());
            editExamsLayout.addView(examEditor);

            //Only display the 'Remove Exam' button for exams with both a name and a date
            ImageButton examEditRemoveButton = (ImageButton) examEditor.findViewById(R.id.examEditRemoveButton);
            // The placeholder lacks a name or a date, so it never shows a remove button. INVISIBLE
            // keeps the button's space in the row.
            if (exam.name != null && exam.date != null)
                examEditRemoveButton.setVisibility(View.VISIBLE);
            else
                examEditRemoveButton.setVisibility(View.INVISIBLE);
    	}    	
    }

    /**
     * Clears the row's name error and the exams heading error once the field has text. Emptying
     * the field again does not bring the errors back.
     */
    private void setExamNameEditTextWatcher(final EditText editExamNameEditText) {
        editExamNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editExamNameEditText.getText().length() > 0) {
                    editExamNameEditText.setError(null);
                    editSubjectExamsHeading.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Same clearing rule as the name watcher, applied to the date field.
     */
    private void setExamDateTextWatcher(final DateTextView examDateView) {
        examDateView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (examDateView.getText().length() > 0) {
                    examDateView.setError(null);
                    editSubjectExamsHeading.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Adds a blank exam only when the list is empty or its last exam has both a name and a date. A
     * last exam missing either already serves as the blank slot. For an empty list, the new exam
     * takes the typed subject name once the name field exists.
     */
    private void ensureEmptyExamAtEndOfList(List<Exam> exams) {
    	boolean emptyExamNeeded = true;
    	
    	if(exams.size() > 0) {
    		Exam lastExam = exams.get(exams.size() - 1);
    		if(lastExam.date == null || lastExam.name == null)
    			emptyExamNeeded = false;
    	}
    	
    	if(emptyExamNeeded) {
    		Exam exam = new Exam();
    		exam.subjectId = subject.getOid();
            if(exams.size() == 0 && subjectName != null)
                exam.name = subjectName.getText().toString();
    		
    		exams.add(exam);
    	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is kept; onCreate reloads the subject and its exams by it.
        outState.putLong(SUBJECT_EDIT_ID, subject.getOid());
    }

    public void onClickCancel(View view) {
        // This screen changes the loaded subject and exam objects in place; the study period and
        // the name are put back and the caches are cleared before leaving without saving.
        subject.setPreferredSessionLength(savedSessionLength);
        subject.setName(savedName);
        EntityLoader.getInstance().clearCaches();

        gaTracking.editSubjectScreenCancelPressed(isEditingExisting);
        
        finish();
    }

    public void onClickDone(View view) {
    	// Logged before validation, so it records every Done tap, including ones that fail.
    	gaTracking.editSubjectScreenDonePressed(isEditingExisting);
    	
    	boolean error = false;

        //Show an error if no subject name has been specified
        if(subjectName.getText().toString().length() < 1) {
            error = true;
            subjectName.setError(getString(R.string.editSubjectNameRequired));
        }

        // Exam checks run only once a subject name is present.
        if(!error) {
            subject.setName(subjectName.getText().toString());

            //Show an error if no exams have been specified
            if (exams.size() == 1) {

            	// With a single entry, only the placeholder is listed. The heading error is shown
            	// here, and the else branch below then validates that entry, setting error when
            	// its name or date is missing.
            	editSubjectExamsHeading.requestFocus();
            	editSubjectExamsHeading.setError(getString(R.string.editSubjectExamRequired));
            }


            //Validate every exam that has a name or a date set
            if (exams.size() > 1) {
                // |= keeps checking after the first failure so every invalid row shows its error.
                // A blank placeholder, with neither field set, is skipped.
                for (int i = 0; i < exams.size(); i++) {
                    Exam exam = exams.get(i);

                    if (exam.name != null || exam.date != null)
                        error |= examValidation(exam, i);
                }
            } else
                error = examValidation(exams.get(0), 0);
        }

        if(!error) {

            // The subject is saved first; exams are touched only when that save returns OK.
            SQASaveResult saveSubjectResult = EntityLoader.getInstance().saveSubject(subject);
            
            if (saveSubjectResult == SQASaveResult.SQASaveResultOK) {
                List<Exam> savedExams = new ArrayList<Exam>();
                
                for(Exam exam : exams) {
                    // Every exam, the placeholder included, is given the subject before incomplete
                    // ones are skipped.
                    exam.setSubject(subject);
                	if(exam.name == null || exam.date == null)
                		continue;

                    EntityLoader.getInstance().saveExam(exam);
                    savedExams.add(exam);
                }
                // Holds just the exams saved here, leaving out the placeholder and any incomplete
                // entries.
                subject.setExams(savedExams);
                // Exams removed on this screen are deleted.
                for (Exam exam : EntityLoader.getInstance().getExamsForSubject(subject))
                    if (!savedExams.contains(exam))
                        EntityLoader.getInstance().deleteExam(exam);
                
                finish();
            }

            else{
                // A duplicate subject name is reported on the name field. Any other failure leaves
                // the screen open with no message.
                switch (saveSubjectResult){
                    case SQASaveResultFailedWithSameName:
                        this.subjectName.setError(getString(R.string.edit_subject_duplicate_name));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks one exam in order: missing name, duplicate name, then missing date. It shows only the
     * first problem found on row postion and returns whether there was one.
     */
    private boolean examValidation(Exam exam, int postion) {
        boolean error = false;

        //Show an error if an exam has no name
        if (hasExamNameError(exams.get(postion).name)) {
            ((EditExamView) editExamsLayout.getChildAt(postion)).setNameError("Exam must have a name set");
            error = true;
        }
        else if (hasDuplicateExamNameError(exams.get(postion).name)) {
            ((EditExamView) editExamsLayout.getChildAt(postion)).setNameError("An exam with the same name already exists");
            error = true;
        }
        //Show an error if an exam has no date set
        else if (hasExamDateError(exam.date)) {
            ((EditExamView) editExamsLayout.getChildAt(postion)).setDateError("Exam must have a date set");
            error = true;
        }
        return error;
    }

    private boolean hasExamNameError(String name) {
        boolean hasError = false;
        if(name == null){
            hasError = true;
        }
        return hasError;
    }
    private boolean hasExamDateError(Date date){
        boolean hasError = false;
        if(date == null){
            hasError = true;
        }
        return hasError;
    }


    /**
     * Counts exams whose name equals name and stops once a second is found; the caller only gets
     * here with a non-null name. For exams named Paper 1, Paper 2, Paper 1, the count reaches 2
     * and true is returned, so both Paper 1 rows get the error.
     */
    private boolean hasDuplicateExamNameError(String name) {
        int nameOccurrences = 0;

        for (int i = exams.size()-1 ; i >= 0 ; i--) {
            if (name.equals(exams.get(i).name))
                nameOccurrences++;
            if (nameOccurrences > 1)
                return true;
        }
        return false;
    }

    public void onClickIdealStudyPeriod(View view) {
    	int prefSessionLength = subject.getPreferredSessionLength();

    	// Splits the stored minutes for the picker: 90 gives 1 hour and 30 minutes, and onTimeSet
    	// combines them back as 1 * 60 + 30 = 90.
    	int hours = prefSessionLength / 60;
    	int minutes = prefSessionLength % 60;
    
         DurationTimePickerDialog durationPickerDialog = new DurationTimePickerDialog(this, this, hours, minutes, true);

        durationPickerDialog.setTitle(getString(R.string.editSubjectSetStudyPeriod));

        durationPickerDialog.show();
    }

	@Override
	public void onTimeSet(TimePicker timePicker, int hour, int minute) {
		Log.d(TAG, "onTimeSet - hour: " + hour + ", minute: " + minute);
		
		subject.setPreferredSessionLength(hour * 60 + minute);
    	DurationTextView idealStudyPeriod = (DurationTextView) findViewById(R.id.idealStudyPeriod);
    	idealStudyPeriod.setDuration(subject.getPreferredSessionLength());

    	gaTracking.editSubjectScreenStudyLengthChanged(isEditingExisting);
	}

	@Override
	public void examUpdated(Exam exam) {
		// Rebuilding lets ensureEmptyExamAtEndOfList add a new placeholder once the last exam has
		// both a name and a date.
		populateExamsLayout();
	}

	@Override
	public void removeExam(Exam exam) {
		gaTracking.editSubjectScreenDeleteExamPressed(isEditingExisting);

        exams.remove(exam);
    	// With only one entry left, its name is reset to the typed subject name, as for the first
    	// placeholder of an empty list.
    	if(exams.size() == 1 && subjectName != null)
            exams.get(0).name = subjectName.getText().toString();

		populateExamsLayout();
	}

	protected void displayTutorial(TutorialDialogFragment.TutorialNavigator navigator, Tutorial tutorial, String tag) {
		FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();
	    TutorialDialogFragment tutorialFragment = TutorialDialogFragment.newInstance(navigator, tutorial);
	    tutorialFragment.show(ft, tag);
	}
	
	/**
	 * Removes the tutorial dialog with this tag if one is found; otherwise nothing happens.
	 */
	protected void hideTutorial(String tutorialTag) {
		Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(tutorialTag);
		if(existingFragment != null) {				
        	FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();
        	ft.remove(existingFragment);
        	ft.commit();
		}	
	}
	
	@Override
	public void onTutorialNextTapped(TutorialDialogFragment tutorialDialogFragment) {
		hideTutorial(tutorialDialogFragment.getTag());

        // Next on the study-period step opens the exams step. Next on the exams step only closes
        // it.
        if(tutorialDialogFragment.getTag().equals(TUTORIAL_STUDY_PERIOD)) {
            //Show Exams tutorial
            displayExamsTutorial();

            gaTracking.editSubjectScreenHelpExamPressed(isEditingExisting);
        }
	}

	@Override
	public void onTutorialPreviousTapped(TutorialDialogFragment tutorialDialogFragment) {
		hideTutorial(tutorialDialogFragment.getTag());

        // Previous is handled only for the exams step, which goes back to the study-period step.
        if(tutorialDialogFragment.getTag().equals(TUTORIAL_EXAMS)) {
            displayStudyPeriodTutorial();
        }
	}

	@Override
	public void onTutorialCancelTapped(TutorialDialogFragment tutorialDialogFragment) {
	}

	public void onClickHelp(View view) {
        //Show Study Period tutorial
        displayStudyPeriodTutorial();
	}

    private void displayStudyPeriodTutorial()
    {
		// Logged here, so both the Help button and Previous from the exams step count as a
		// study-period help event.
		gaTracking.editSubjectScreenHelpStudyPeriodPressed(isEditingExisting);
    	// The message is filled with the typed subject name, or with the alternative text when the
    	// field is empty.
    	Tutorial tutorial = new Tutorial(getString(R.string.tutorial_add_subjects_study_period_title), 
    										String.format(getString(R.string.tutorial_add_subjects_study_period_message), (subjectName.getText().length() <= 0) ? getString(R.string.tutorial_add_subjects_study_period_alt_subject) : subjectName.getText().toString()));
    	displayTutorial(this, tutorial, TUTORIAL_STUDY_PERIOD); 	
    }

    private void displayExamsTutorial()
    {
        Tutorial mypubs = new Tutorial(getString(R.string.tutorial_add_subjects_exams_title),
                getString(R.string.tutorial_add_subjects_exams_message));
        mypubs.nextText = getString(R.string.tutorial_ok);
        // Enables the Previous choice on this step, which onTutorialPreviousTapped handles.
        mypubs.hasPreviousOption = true;
        displayTutorial(this, mypubs, TUTORIAL_EXAMS);

    }

}
