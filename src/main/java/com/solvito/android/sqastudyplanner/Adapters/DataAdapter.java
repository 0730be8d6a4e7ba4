/*
 * Base for list adapters with an edit mode: while isInEditMode is true, areAllItemsEnabled and
 * isEnabled report rows as disabled, so list taps are not delivered. Subclasses supply reloading
 * and committing or cancelling edits; the default count, item and view methods return zero or
 * null.
 */
package com.solvito.android.sqastudyplanner.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvito.android.sqastudyplanner.Analytics.StudyPlannerTracker;

public abstract class DataAdapter extends BaseAdapter {
	// Constants
	public static int REFRESH_DATA_REQUEST_CODE = 54898;

	// Fields
	public boolean isInEditMode;
	protected StudyPlannerTracker gaTracking;

	public int getCount() {
		return 0;
	}

	public boolean areAllItemsEnabled() {
		return !isInEditMode;
	}

	public boolean isEnabled(int i) {
		return !isInEditMode;
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0;
	}

	public View getView(int i, View view, ViewGroup viewGroup) {
		return null;
	}

    public void setIsInEditMode(boolean isInEditMode){
        this.isInEditMode = isInEditMode;
        // Refreshes the list so each cell redraws for the new mode.
        this.notifyDataSetChanged();
    }

    public abstract void reloadData();
    public abstract void cancelEdit();
	public abstract void commitEdit();
}
