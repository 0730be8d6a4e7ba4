/*
 * getView reuses the recycled row or builds a new one, then hands the row and its Resource to the
 * presenter as a display event. A single presenter is shared by every row.
 */
package com.solvito.android.sqastudyplanner.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solvito.android.sqastudyplanner.Views.ResourceLayout;

import java.util.ArrayList;

import messagebus.events.DisplayResourceItemEvent;
import messagebus.events.Resource;
import mvp.presenters.ResourceItemPage;

/**
 * Lists resources as ResourceLayout rows, filled by ResourceItemPage.
 */
public class ResourcesAdapter extends ArrayAdapter<Resource> {

    private final ResourceItemPage resourceItemPage = new ResourceItemPage();

    public ResourcesAdapter(Context context, ArrayList<Resource> resources) {
        // Resource id 0, because getView builds its rows itself and never inflates a layout.
        super(context, 0, resources);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever creates ResourceLayout rows.
        ResourceLayout view = (ResourceLayout) convertView;
        if (view == null) {
            view = new ResourceLayout(getContext());
        }

        resourceItemPage.handle(new DisplayResourceItemEvent(view, getItem(position)), DisplayResourceItemEvent.class);

        return view;
    }
}
