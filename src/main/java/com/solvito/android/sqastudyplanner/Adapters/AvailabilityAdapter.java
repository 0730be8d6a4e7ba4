/*
 * Lists the user's study blocks, each cell showing weekly study duration plus start and end dates,
 * and supports an edit mode for deleting blocks. Data comes from EntityLoader's study block list
 * and is refreshed by reloadData. In edit mode each cell shows a delete button; tapping it moves
 * the block from the displayed list into a pending list without calling EntityLoader's delete.
 * commitEdit deletes the pending blocks through EntityLoader and reloads, while cancelEdit empties
 * the pending list and reloads. Entering edit mode, delete taps, done and cancel are each reported
 * to the StudyPlannerTracker.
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
import com.solvito.android.sqastudyplanner.Model.StudyBlock;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Views.DurationTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AvailabilityAdapter extends DataAdapter {
    // Fields
    private LayoutInflater inflater;
    private Context context;
    private List<StudyBlock> availabilityList; 
    private List<StudyBlock> studyBlocksToDelete;

    public AvailabilityAdapter (Context context, StudyPlannerTracker gaTracking) {
    	this.context = context;
        this.gaTracking = gaTracking;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loads in the constructor so availabilityList is set before the list view first calls
        // getCount.
        reloadData();
	}

    public void reloadData() {
        availabilityList = EntityLoader.getInstance().getStudyBlockList();
        notifyDataSetChanged();
    }

	public int getCount() {
		return availabilityList.size();
	}

	public Object getItem(int position) {
		return availabilityList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}

    public View getView (int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, so every field below is set on each bind, not only when
        // a cell is inflated.
        if (convertView == null) {
            convertView = inflater.inflate (R.layout.availability_cell_layout, parent, false);
        }

        final StudyBlock studyBlock = availabilityList.get(position);

        {
            DurationTextView availabilityCellLength = (DurationTextView) convertView.findViewById(R.id.availabilityCellLength);
            availabilityCellLength.setDuration(studyBlock.studyPerWeek());
        }{
            // New formatters per bind use the default locale, so month abbreviations follow it;
            // day and month go in one view and the year in another.
            SimpleDateFormat dmFormat = new SimpleDateFormat("dd MMM");
            SimpleDateFormat yFormat = new SimpleDateFormat("yyyy");

            TextView nextFromDM = (TextView) convertView.findViewById(R.id.availabilityCellFromDateDM);
            TextView nextFromY  = (TextView) convertView.findViewById(R.id.availabilityCellFromDateY);
            nextFromDM.setText(dmFormat.format(studyBlock.getStartDate()));
            nextFromY.setText (yFormat.format(studyBlock.getStartDate()));

            TextView nextToDM = (TextView) convertView.findViewById(R.id.availabilityCellToDateDM);
            TextView nextToY  = (TextView) convertView.findViewById(R.id.availabilityCellToDateY);
            nextToDM.setText(dmFormat.format (studyBlock.getEndDate()));
            nextToY.setText (yFormat.format(studyBlock.getEndDate()));
        }{
            ImageView availabilityCellDeleteBtn = (ImageView) convertView.findViewById(R.id.availabilityCellDeleteBtn);
            // The listener is replaced on each bind so a recycled cell queues the block now at
            // this position, not the one it showed earlier.
            setAvailabilityCellDeleteBtnOnClick(availabilityCellDeleteBtn, studyBlock);

            // Visibility is set in both branches because a recycled cell may still carry the other
            // state.
            if (isInEditMode) {
                availabilityCellDeleteBtn.setVisibility(View.VISIBLE);
            } else {
                availabilityCellDeleteBtn.setVisibility(View.GONE);
            }
        }

		return convertView;
	}

    public void cancelEdit() {
        isInEditMode = false;

        // The pending list is created lazily on the first delete tap, so it is still null if no
        // block was tapped.
        if (studyBlocksToDelete != null){
            studyBlocksToDelete.clear();
        }

        // Reloads from EntityLoader, which also notifies the view so delete buttons hide now that
        // edit mode is off.
        reloadData();
        gaTracking.availabilityScreenEditCancelPressed();
    }

    public void commitEdit() {
        isInEditMode = false;

        // With no pending list nothing was queued, so only the view is refreshed to hide the
        // delete buttons.
        if (studyBlocksToDelete != null) {
            for (StudyBlock studyBlock : studyBlocksToDelete) {
                EntityLoader.getInstance().deleteStudyBlock(studyBlock);
            }

            // Cleared after deleting so a later commit does not delete the same blocks again.
            studyBlocksToDelete.clear();
            reloadData();
        } else {
            notifyDataSetChanged();
        }

        gaTracking.availabilityScreenEditDonePressed();
    }

    public void setIsInEditMode(boolean isInEditMode) {
        // The superclass stores the flag and refreshes the view; only entering edit mode is
        // tracked, not leaving it.
        super.setIsInEditMode(isInEditMode);
        if(isInEditMode) {
            gaTracking.availabilityScreenEditPressed();
        }
    }

    private void setAvailabilityCellDeleteBtnOnClick(ImageView availabilityCellDeleteBtn, final StudyBlock studyBlock) {
        availabilityCellDeleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (studyBlocksToDelete == null){
                    studyBlocksToDelete = new ArrayList<StudyBlock>();
                }

                // Queueing and removing together makes the row disappear at once, while
                // EntityLoader deletion waits until commitEdit.
                studyBlocksToDelete.add(studyBlock);
                availabilityList.remove (studyBlock);

                notifyDataSetChanged();
                gaTracking.availabilityScreenEditDeletePressed();
            }
        });
    }

    /**
     * There is a single cell layout, so every position shares view type 0 and any recycled cell
     * fits any row.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean isEmpty() {
        return false;
    }
}
