/*
 * Builds an editor row for one Exam: a name field, a date display and a remove button, inflated
 * from a layout into this view. Edits write straight into the passed Exam. A date picked in the
 * dialog also refreshes the display and calls examUpdated. The remove button only hands the exam
 * to removeExam.
 */
package com.solvito.android.sqastudyplanner.Views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EditExamView extends LinearLayout {

    private final EditText examName;
    private final DateTextView examDateView;
    private static final String TAG = Log.generateTag("sqa", EditExamView.class);

    public EditExamView(Context context, final Exam exam, final OnExamEdit examCallback) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.edit_exam_layout, this, true);

        examName = (EditText) findViewById(R.id.editExamName);
        examName.setText(exam.name);
        // Only afterTextChanged acts: it copies the field's full text into exam.name on every
        // edit, with no callback to the owner.
        examName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                exam.name = examName.getText().toString();
            }
        });

        examDateView = (DateTextView) findViewById(R.id.editExamDate);
        // Gaining focus and clicking both open the date dialog.
        examDateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setUpEditDateDialog(v, exam, context, examCallback);
                }
            }
        });

        // When exam.date is null, the alternate string is shown instead.
        examDateView.setDate(exam.date, context.getString(R.string.examDateViewNullAlternate));

        examDateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpEditDateDialog(v, exam, context, examCallback);
            }
        });

        final View removeButton = findViewById(R.id.examEditRemoveButton);
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                examCallback.removeExam(exam);
            }
        });
    }

    private void setUpEditDateDialog(View v, final Exam exam, final Context context, final OnExamEdit examCallback){
        Log.e(TAG, ""+v);
        // Starts from the exam's date, or from the current moment when none is set, and supplies
        // the dialog's initial day.
        final Calendar myCal = new GregorianCalendar();
        if (exam.date != null) {
            myCal.setTime(exam.date);
        }
        DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Log.d(TAG, "onDateSet " + datePicker + " - year: " + year + ", month: " + month + ", day: " + day);
                // DatePicker months are zero-based like Calendar's, so they pass straight through.
                // set leaves the other fields alone, so the stored time of day is that of the old
                // date, or of now for a new one.
                myCal.set(year, month, day);
                exam.date = myCal.getTime();
                examDateView.setDate(exam.date, context.getString(R.string.examDateViewNullAlternate));
                examCallback.examUpdated(exam);
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(context, onDateSet, myCal.get(GregorianCalendar.YEAR), myCal.get(GregorianCalendar.MONTH), myCal.get(GregorianCalendar.DAY_OF_MONTH));
        // Only today onward can be picked; the minimum sits one second before the current moment.
        dialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
        dialog.setTitle("Set Exam Date");
        dialog.getDatePicker().setCalendarViewShown(false);
        dialog.show();
    }

    public void setNameError(String error) {
        examName.setError(error);
        examName.requestFocus();
    }

    /**
     * If the date view takes focus, its focus listener opens the date dialog as well.
     */
    public void setDateError(String error) {
        examDateView.setError(error);
        examDateView.requestFocus();
    }

    public EditText getExamNameEditText() {
        return examName;
    }

    public DateTextView getExamDateView() {
        return examDateView;
    }

    /**
     * Owner callbacks: removeExam runs when remove is tapped, and examUpdated after a date is
     * picked; name edits call neither.
     */
    public interface OnExamEdit {
        public void removeExam(Exam exam);

        public void examUpdated(Exam exam);
    }
}
