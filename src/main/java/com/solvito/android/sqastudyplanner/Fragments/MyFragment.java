/*
 * Base class for list-backed screens. Subclasses supply a DataAdapter and the list setup through
 * initDataAdapter and initList. The refresh and edit methods forward to that adapter after
 * creating it if needed, and each checks for null again, so these calls do nothing while
 * initDataAdapter leaves it null.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvito.android.sqastudyplanner.Adapters.DataAdapter;

public abstract class MyFragment extends SQAFragment {
    DataAdapter dataAdapter;
    ListView list;
    ViewGroup rootView;
    protected ActionBar actionBar;

    public boolean isEnabled;

    /**
     * Takes an extra list id; it finds the list inside container and returns container itself
     * rather than an inflated view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int listResource)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        list = (ListView) container.findViewById(listResource);

        initDataAdapter();
        initList();

        return container;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads on every start, so edits made on other screens appear.
        refreshData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Tracks the screen only when the fragment becomes visible to the user.
        if (isVisibleToUser)
            trackScreen();
    }

    public void refreshData()
    {
        if (dataAdapter == null)
            initDataAdapter();

        if (dataAdapter != null)
            dataAdapter.reloadData();
    }

    public void cancelEdit()
    {
        if (dataAdapter == null)
            initDataAdapter();

        if (dataAdapter != null)
            dataAdapter.cancelEdit();
    }

    public void commitEdit()
    {
        if (dataAdapter == null)
            initDataAdapter();

        if (dataAdapter != null)
            dataAdapter.commitEdit();
    }

    public void onEditBtnClick()
    {
        if (dataAdapter == null)
            initDataAdapter();

        if (dataAdapter != null)
            dataAdapter.setIsInEditMode(!dataAdapter.isInEditMode);
    }

    protected boolean isTutorialDisplayed(String tutorialTag) {
        return context.getSupportFragmentManager().findFragmentByTag(tutorialTag) != null;
    }

    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public abstract void initDataAdapter();
    public abstract void initList();
    abstract public void handleInput(View v);

}
