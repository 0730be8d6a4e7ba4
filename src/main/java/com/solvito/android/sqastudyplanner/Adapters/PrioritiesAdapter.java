/*
 * Shows each subject as a row with a seek bar for its priority and a label with its share of the
 * total priority as a whole percent. Dragging a bar writes the new priority into the subject at
 * once and refreshes the labels of every row currently bound, since one change moves every
 * subject's share. subjectValuesMap links each subject to the seek bar and label it is now shown
 * in. getView rebuilds those links as rows are recycled, and reloadData drops them all. Nothing is
 * stored until commitEdit saves every subject.
 */
package com.solvito.android.sqastudyplanner.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.Analytics.StudyPlannerTracker;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PrioritiesAdapter extends DataAdapter {

    private Context context;
    private List<Subject> subjects;
    private LayoutInflater inflater;
    /**
     * Each subject maps to a one-entry map from the seek bar of its visible row to that row's
     * percent label. Subjects without a bound row have no entry, so updatePercentages skips them
     * and they are recomputed when next bound.
     */
    private HashMap<Subject, HashMap<SeekBar, TextView>> subjectValuesMap;

    public PrioritiesAdapter(Context context, StudyPlannerTracker gaTracking) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.gaTracking = gaTracking;
        subjectValuesMap = new HashMap<Subject, HashMap<SeekBar, TextView>>();

        reloadData();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        // Rows are not selectable as list items; input comes only through each row's seek bar.
        return false;
    }

    @Override
    public void reloadData() {
        subjects = EntityLoader.getInstance().getSubjects().getSubjectsList();

        // Clear caches
        subjectValuesMap.clear();

        notifyDataSetChanged();
    }

    /**
     * Priorities changed by dragging stay set on the subject objects; only commitEdit passes them
     * to saveSubject.
     */
    @Override
    public void cancelEdit() {

    }

    @Override
    public void commitEdit() {
        // Commit all edits back to the model
        for (Subject s : subjects) {
            EntityLoader.getInstance().saveSubject(s);
        }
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
        return 0;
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
            view = inflater.inflate(R.layout.priorities_cell_layout, viewGroup, false);
        }

        final Subject subject = subjects.get(i);
        final TextView subjectName = (TextView)view.findViewById(R.id.prioritiesCellSubjectName);
        final TextView prioritiesCellPercent = (TextView)view.findViewById(R.id.prioritiesCellPercent);
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekBar);

        // On a recycled row this can reach the listener from its previous binding, but that call
        // reports userChange as false, so no subject is changed by it.
        seekBar.setProgress((int) subject.priority);

        subjectName.setText(subject.name);
        prioritiesCellPercent.setText(String.valueOf((int)priorityPercentageNoDecimal(subject)));

        // Rebinding replaces this subject's entry with the views it is now shown in, and drops the
        // entry of a subject that this recycled row showed before.
        for (Iterator<HashMap<SeekBar, TextView>> it = subjectValuesMap.values().iterator(); it.hasNext(); ) {
            if (it.next().containsValue(prioritiesCellPercent)) it.remove();
        }
        subjectValuesMap.put(subject, new HashMap<SeekBar, TextView>());
        subjectValuesMap.get(subject).put(seekBar, prioritiesCellPercent);

        // A new listener replaces the one from the row's previous binding, so a drag changes the
        // subject this row shows now.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int priority, boolean userChange) {
                if (userChange) {
                    // Update the subject's priority and refresh the displayed percentages
                    subjectValuesMap.remove(subject);
                    subject.setPriority(priority);

                    subjectValuesMap.put(subject, new HashMap<SeekBar, TextView>());
                    subjectValuesMap.get(subject).put(seekBar, prioritiesCellPercent);
                    subjectValuesMap.get(subject).get(seekBar).setText(String.valueOf((int)priorityPercentageNoDecimal(subject)));

                    // The total changed, so every other bound row's share changes too; this row's
                    // label was already set above.
                    updatePercentages(subject);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not needed
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Not needed
            }
        });

        return view;
    }

    /**
     * Only subjects with a bound row are refreshed; the dragged subject is skipped because the
     * listener has just set its label.
     */
    private void updatePercentages(Subject subject) {
        for (Subject s : subjectValuesMap.keySet()) {
            if (!s.equals(subject)) {
                for (TextView textView : subjectValuesMap.get(s).values()) {
                    textView.setText(String.valueOf((int) priorityPercentageNoDecimal(s)));
                }
            }
        }
    }

    /**
     * Non-last subjects get their share rounded to a whole percent. The last subject gets the
     * remainder, so the shown values add up to 100. For priorities 1, 1, 1 the labels are 33, 33
     * and 34. With a total of 0 every subject gets 0.
     */
    private float priorityPercentageNoDecimal(Subject subject) {
        float result;
        int totalPriority = getTotalPriority();

        // A total of zero is tested first, so neither branch divides by zero. For priorities 2 and
        // 1 the total is 3: the first gets round(66.67) = 67, and the last, via
        // percentageForLastSubject, gets 100 - 67 = 33.
        if (totalPriority != 0 && subjects.get(subjects.size()-1).equals(subject)) {
            result = percentageForLastSubject(subject);
        } else {
            if (totalPriority == 0) {
                result = 0;
            } else {
                float calcResult = ((float) subject.getPriority() / totalPriority) * 100;
                result = Math.round(calcResult);
            }
        }
        return result;
    }

    private int getTotalPriority() {
        int priorityAcc = 0;

        for (Subject s : subjects) {
            priorityAcc += s.getPriority();
        }
        return priorityAcc;
    }

    private float percentageForLastSubject(Subject subject) {
        float p = 0;
        int accTotal = 0;

        for (Subject s : subjects) {
            if (!s.equals(subject)) {
                // Each other subject is not the last one, so this call rounds its share directly
                // instead of coming back here.
                float percent = priorityPercentageNoDecimal(s);

                accTotal += percent;
            }
        }

        // If the rounded shares of the others add up to more than 100, the difference is negative
        // and is clamped to 0 below.
        p = (100 - accTotal);

        if (p < 0) {
            p = 0;
        } else if ((p < 1) & (p > 0)) {
            p = 1;
        }

        return p;
    }
}
