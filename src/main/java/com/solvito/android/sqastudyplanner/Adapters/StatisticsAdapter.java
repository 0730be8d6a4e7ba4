/*
 * Lists every subject from EntityLoader as a row with its name, its studied time and its remaining
 * time, both shown through DurationTextView. A subclass changes the row by overriding
 * statisticsCellLayout, which getView calls each time it inflates a new row; any such layout must
 * hold the three view ids looked up here. reloadData replaces the list rather than merging into
 * it, and then tells the list view to rebind.
 */
package com.solvito.android.sqastudyplanner.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Views.DurationTextView;

import java.util.ArrayList;
import java.util.List;

public class StatisticsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Protected so a subclass's getView can read the subject at the same position the base class
     * bound.
     */
    protected List<Subject> subjects;
    private final LayoutInflater inflater;

    public StatisticsAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        subjects = new ArrayList<Subject>();

        reloadData();
    }

    public void reloadData() {
        subjects = EntityLoader.getInstance().getSubjects().getSubjectsList();
        notifyDataSetChanged();
    }

    @Override
    public Subject getItem(int pos) {
        return subjects.get(pos);
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public long getItemId(int pos) {
        // Uses the subject's oid as the row id, so ids follow subjects rather than positions.
        return subjects.get(pos).getOid();
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(statisticsCellLayout(), viewGroup, false);
        }

        Subject currentSubject = subjects.get(pos);

        TextView subjectName = (TextView)view.findViewById(R.id.statisticsCellSubjectName);
        DurationTextView studiedValue = (DurationTextView)view.findViewById(R.id.statisticsCellStudiedValue);
        DurationTextView remainingValue = (DurationTextView)view.findViewById(R.id.statisticsCellRemainingValue);

        subjectName.setText(currentSubject.name);
        studiedValue.setDuration(EntityLoader.getInstance().getSubjectStudiedAmount(currentSubject));

        // Only the remaining value gets the black styles here; the studied value keeps whatever
        // its layout gives it.
        remainingValue.setValueEnabledStyle(R.style.CellValueEnabledBlack);
        remainingValue.setUnitEnabledStyle(R.style.CellUnitEnabledBlack);
        remainingValue.setDuration(EntityLoader.getInstance().getSubjectRemainingAmount(currentSubject));

        return view;
    }

    /**
     * Called only from getView when no recycled view is supplied, so an override affects every
     * newly inflated row.
     */
    protected int statisticsCellLayout() {
        return R.layout.statistics_cell_layout;
    }
}
