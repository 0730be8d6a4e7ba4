/*
 * Shows the same statistics rows in the image cell layout, with image text styles on both
 * durations. The layout is chosen through the overridden statisticsCellLayout, and getView adds
 * its styling on top of the row the base class has already filled.
 */
package com.solvito.android.sqastudyplanner.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Views.DurationTextView;

public class StatisticsImageAdapter extends StatisticsAdapter {


    public StatisticsImageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // The base call inflates the image layout and sets the name and both durations. The lines
        // below replace the styles and set both durations again, so each EntityLoader amount is
        // fetched twice per row.
        View v = super.getView(position, view, viewGroup);

        Subject currentSubject = subjects.get(position);

        DurationTextView studiedValue = (DurationTextView)v.findViewById(R.id.statisticsCellStudiedValue);
        DurationTextView remainingValue = (DurationTextView)v.findViewById(R.id.statisticsCellRemainingValue);

        studiedValue.setValueEnabledStyle(R.style.ImageCellValueEnabled);
        studiedValue.setUnitEnabledStyle(R.style.ImageCellUnitEnabled);
        studiedValue.setDuration(EntityLoader.getInstance().getSubjectStudiedAmount(currentSubject));

        remainingValue.setValueEnabledStyle(R.style.ImageCellValueEnabledBlack);
        remainingValue.setUnitEnabledStyle(R.style.ImageCellUnitEnabledBlack);
        remainingValue.setDuration(EntityLoader.getInstance().getSubjectRemainingAmount(currentSubject));

        return v;
    }

    @Override
    protected int statisticsCellLayout() {
        return R.layout.statistics_image_cell_layout;
    }
}
