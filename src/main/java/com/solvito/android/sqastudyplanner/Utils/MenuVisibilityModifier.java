/*
 * Keeps the edit item of an options menu visible only while a DataAdapter has rows. As a
 * DataSetObserver, any data change or invalidation asks the fragment's activity to rebuild its
 * menu. The menu reaches this class only through its onPrepareOptionsMenu, where the item is
 * looked up and its visibility set. Without setFragment no refresh happens, and without setAdapter
 * the item stays hidden.
 */
package com.solvito.android.sqastudyplanner.Utils;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.solvito.android.sqastudyplanner.Adapters.DataAdapter;
import com.solvito.android.sqastudyplanner.R;

public class MenuVisibilityModifier extends DataSetObserver {
    private DataAdapter adapter;
    private Fragment fragment;
    private MenuItem editAction;

    public void setAdapter(DataAdapter adapter) {
        this.adapter = adapter;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void onPrepareOptionsMenu(Menu menu) {
        // Looked up again on every preparation because a rebuilt menu holds new MenuItem objects.
        // A menu without this item leaves editAction null, so updateVisibility does nothing.
        editAction = menu.findItem(R.id.breadcrumb_action_edit);
        updateVisibility();
    }

    private void updateVisibility() {
        if (editAction != null) {
            // A null adapter counts as empty, so the item is hidden.
            boolean editVisible = (adapter != null && adapter.getCount() != 0);
            editAction.setVisible(editVisible);
        }
    }

    @Override
    public void onChanged() {
        invalidateIfAppropriate();
    }

    @Override
    public void onInvalidated() {
        invalidateIfAppropriate();
    }

    private void invalidateIfAppropriate() {
        // If our fragment isn't attached then the invalidateOptionsMenu isn't useful
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }
}
