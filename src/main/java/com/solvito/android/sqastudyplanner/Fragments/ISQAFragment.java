/*
 * Contract for passing a clicked view to a fragment, which chooses its action by the view's id.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import android.view.View;

public interface ISQAFragment {
    public void handleInput(View v);
}
