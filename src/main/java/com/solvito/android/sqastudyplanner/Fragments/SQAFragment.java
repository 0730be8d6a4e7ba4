/*
 * Base for the app's screens. It caches the host activity, records the current screen and reports
 * its tracking label on resume, and stops tracking on pause. On resume, a fragment that isn't a
 * MyFragment writes its tag into shared preferences and reports the label a subclass set in its
 * constructor. The tutorial helpers show and remove a dialog fragment by tag, so hideTutorial
 * needs the same tag that displayTutorial used.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import com.solvito.android.sqastudyplanner.Analytics.StudyPlannerTracker;
import com.solvito.android.sqastudyplanner.Model.Tutorial;
import com.solvito.android.sqastudyplanner.R;

public abstract class SQAFragment extends Fragment implements ISQAFragment {

    ActionBarActivity context;
    private String screenTrackingLabel;

    /**
     * One tracker per fragment instance, which a retained subclass keeps across configuration
     * changes.
     */
    protected final StudyPlannerTracker gaTracking = new StudyPlannerTracker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (ActionBarActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!(this instanceof MyFragment)) {
            saveCurrentFragmentToSharedPrefs();

            if (!this.getClass().isInstance(MyFragment.class)) {
                trackScreen();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        gaTracking.stopTracking();
    }

    protected void setScreenTrackingLabel(String label) {
        screenTrackingLabel = label;
    }

    /**
     * Without a label, set through setScreenTrackingLabel, no screen is reported.
     */
    protected void trackScreen() {
        if (screenTrackingLabel != null) {
            gaTracking.trackScreen(screenTrackingLabel);
        }
    }

    private void saveCurrentFragmentToSharedPrefs() {
        // Stores the tag the fragment was added with under the current_fragment key. A fragment
        // added without a tag stores null.
        SharedPreferences sharedPref = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.current_fragment), getTag());
        // commit writes synchronously, so the value is on disk before onResume returns.
        editor.commit();
    }

    protected void alertNotImplemented() {
        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setTitle("Not Implemented");
        alert.setMessage("This feature has not been implemented yet");
        alert.show();
    }

    public void onImportClicked() {}

    protected void displayTutorial(TutorialDialogFragment.TutorialNavigator navigator, Tutorial tutorial, String tag) {
        // Needs context, which is set in onCreate, so this must not run before then.
        final FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        TutorialDialogFragment tutorialFragment = TutorialDialogFragment.newInstance(navigator, tutorial);
        tutorialFragment.show(ft, tag);
    }

    protected void hideTutorial(final String tutorialTag) {
        // Does nothing before onCreate or when no fragment has the tag. The removal itself runs
        // later, when the transaction is executed.
        if(context != null) {
            final Fragment existingFragment = context.getSupportFragmentManager().findFragmentByTag(tutorialTag);
            if (existingFragment != null) {
                final FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
                ft.remove(existingFragment);
                ft.commit();
            }
        }
    }
}
