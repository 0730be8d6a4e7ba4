/*
 * Lists subjects with the date of each one's next exam and its preferred session length, and lets
 * them be deleted in edit mode. Deletion is staged: a tap on a row's delete button queues the
 * subject in subjectsToDelete and removes it from this adapter's own copy of the list. Only
 * commitEdit passes the queued subjects to EntityLoader. cancelEdit empties the queue and reloads
 * the copy, which brings the removed rows back. Edit, delete, done and cancel actions are each
 * reported to the tracker.
 */
package com.solvito.android.sqastudyplanner.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.Analytics.StudyPlannerTracker;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Views.DurationTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SubjectsAdapter extends DataAdapter {

    private Context context;
    private List<Subject> subjects;
    private LayoutInflater inflater;
    /**
     * Created on the first delete tap, so it is null until then and both ways of ending an edit
     * check for that.
     */
    private List<Subject> subjectsToDelete;

    public SubjectsAdapter(Context context, StudyPlannerTracker gaTracking) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.gaTracking = gaTracking;

        reloadData();
    }

    @Override
    public void reloadData() {
        // A copy, so removing rows during an edit leaves EntityLoader's list as it was until
        // commitEdit deletes them.
        subjects = new ArrayList<Subject>(EntityLoader.getInstance().getSubjects().getSubjectsList());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int i) {
        return subjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each subject's oid.
        return subjects.get(i).getOid();
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.subjects_cell_layout, viewGroup, false);
        }

        final Subject subject = subjects.get(i);
        final Exam nextExam = EntityLoader.getInstance().getNextExamForSubject(subject);
        // Formatters are built on each bind with the default locale; the day and month go in one
        // label and the year in the next.
        final SimpleDateFormat dmFormat = new SimpleDateFormat("dd MMM");
        final SimpleDateFormat yFormat = new SimpleDateFormat("yyyy");

        TextView subjectName = (TextView)view.findViewById(R.id.subjectsCellName);
        TextView nextExamDM = (TextView)view.findViewById(R.id.subjectsCellNextExamDMValue);
        TextView nextExamY = (TextView)view.findViewById(R.id.subjectsCellNextExamYValue);
        DurationTextView subjectsCellStudyLength = (DurationTextView)view.findViewById(R.id.subjectsCellStudyLength);

        subjectName.setText(subject.name);
        // With no next exam, or one without a date, the day-month label is blanked and the year
        // label carries the message instead, so a recycled row never keeps an old date.
        if (nextExam != null && nextExam.date != null) {
            nextExamDM.setText(dmFormat.format(nextExam.date));
            nextExamY.setText(" " + yFormat.format(nextExam.date));
        } else {
            nextExamDM.setText("");
            nextExamY.setText("No more exams");
        }

        ImageView subjectsCellDeleteBtn = (ImageView)view.findViewById(R.id.subjectsCellDeleteBtn);
        // The listener is set on every bind, so a recycled row's button queues the subject it
        // shows now.
        setSubjectsCellDeleteBtnOnClick(subjectsCellDeleteBtn, subject);

        // Both branches set visibility because a recycled row may carry the state from its last
        // binding.
        if (isInEditMode) {
            subjectsCellDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            subjectsCellDeleteBtn.setVisibility(View.GONE);
        }

        subjectsCellStudyLength.setDuration(subject.getPreferredSessionLength());

        return view;
    }

    @Override
    public void cancelEdit() {
        isInEditMode = false;

        if (subjectsToDelete != null) {
            subjectsToDelete.clear();
        }

        // Reloading from EntityLoader restores rows removed during the edit, since nothing was
        // deleted there.
        reloadData();
        gaTracking.mySubjectsCancelPressed();
    }

    @Override
    public void commitEdit() {
        isInEditMode = false;

        if (subjectsToDelete != null) {
            // Delete subjects that are still in deletions list
            for (Subject s : subjectsToDelete) {
                EntityLoader.getInstance().deleteSubject(s);
            }
            subjectsToDelete.clear();
        }

        // The copy already lacks the deleted subjects, so a rebind is enough to drop them from
        // view and hide the delete buttons now that edit mode is off.
        notifyDataSetChanged();
        gaTracking.mySubjectsDonePressed();
    }

    private void setSubjectsCellDeleteBtnOnClick(ImageView subjectsCellDeleteBtn, final Subject subject) {
        // Mark this subject for deletion when the edit is committed
        subjectsCellDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subjectsToDelete == null) {
                    subjectsToDelete = new ArrayList<Subject>();
                }

                subjectsToDelete.add(subject);
                // Removing from the copy hides the row at once, while the subject stays in
                // EntityLoader until commit.
                subjects.remove(subject);
                notifyDataSetChanged();
                gaTracking.mySubjectsDeleteSubjectPressed();
            }
        });
    }

    @Override
    public void setIsInEditMode(boolean isInEditMode) {
        super.setIsInEditMode(isInEditMode);

        // Only entering edit mode is tracked here; leaving it is tracked by commitEdit or
        // cancelEdit.
        if (isInEditMode) {
            gaTracking.mySubjectsEditPressed();
        }
    }
}
