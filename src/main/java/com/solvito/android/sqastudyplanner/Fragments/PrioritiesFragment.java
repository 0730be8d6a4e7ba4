package com.solvito.android.sqastudyplanner.Fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvito.android.sqastudyplanner.Adapters.PrioritiesAdapter;
import com.solvito.android.sqastudyplanner.Model.Tutorial;
import com.solvito.android.sqastudyplanner.R;

/**
 * Priorities tab. Edits are saved when the user swipes away from the tab and when the fragment
 * pauses.
 */
public class PrioritiesFragment extends MyFragment implements TutorialDialogFragment.TutorialNavigator {

    private static final String SCREEN_TRACKING = "MyPriorities Screen";

    private static final String PRIORITIES_TUTORIAL = "TutorialMyPriorities";

    /**
     * Returns a new instance of this fragment
     */
    public static PrioritiesFragment newInstance() {
        return new PrioritiesFragment();
    }

    /**
     * Must have empty constructor
     */
    public PrioritiesFragment() {
        setRetainInstance(true);
        isEnabled = true;
        setScreenTrackingLabel(SCREEN_TRACKING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Load root container
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_priorities, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState, R.id.prioritiesListView);
    }

    @Override
    public void onResume() {
        // Set before super.onResume. Until then, setUserVisibleHint ignores visibility changes.
        // Set on every resume, as the retained instance outlives a re-created activity.
        context = (ActionBarActivity)getActivity();
        // Closes a priorities help dialog left open from an earlier visit.
        hideTutorial(PRIORITIES_TUTORIAL);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint can arrive before onResume has set context, so it is ignored until
        // then.
        if (context != null) {//Just to prevent crashes if user swipes too fast and fragment isn't created yet
            if (isVisibleToUser) {//Data may have changed since the user last went to this tab
                refreshData();
            } else {//User is swiping away from this tab

                //Save any changes in the priorities list
                commitEdit();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        //save priorities
        commitEdit();
        super.onPause();
        // These tags belong to tutorials that can report to this fragment (see
        // onTutorialPreviousTapped), so they are closed when leaving.
        hideTutorial(SubjectFragment.TUTORIAL_MY_SUBJECTS);
        hideTutorial(SubjectFragment.TUTORIAL_MY_SUBJECTS_IMPORT);
    }

    /**
     * Initialise the adapter which generates the data from DB
     */
    @Override
    public void initDataAdapter() {
        dataAdapter = new PrioritiesAdapter(getActivity(), gaTracking);
    }

    /**
     * Load dataAdapter into list; create in the first place if necessary
     */
    @Override
    public void initList() {
        // The ListView is looked up once and then reused on later calls.
        if (list == null) {
            // Init the ListView for the main content
            list = (ListView)rootView.findViewById(R.id.prioritiesListView);
        }
        list.setAdapter(dataAdapter);
    }

    @Override
    public void handleInput(View v) {
        // No buttons at present
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Pops synchronously, so the previous screen is already shown when this returns.
                context.getSupportFragmentManager().popBackStackImmediate();
                break;
            case R.id.breadcrumb_action_help:
                showTutorial();
                gaTracking.prioritiesScreenHelpPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void showTutorial() {
        Tutorial disclaimerTutorial = new Tutorial(getString(R.string.tutorial_my_priorities_title), getString(R.string.tutorial_my_priorities_message));
        // A single OK button closes the help dialog.
        disclaimerTutorial.nextText = getString(R.string.tutorial_ok);
        displayTutorial(this, disclaimerTutorial, PRIORITIES_TUTORIAL);
    }

    @Override
    public void onTutorialNextTapped(TutorialDialogFragment tutorialDialogFragment) {
        hideTutorial(PRIORITIES_TUTORIAL);
    }

    @Override
    public void onTutorialPreviousTapped(TutorialDialogFragment tutorialDialogFragment) {
        // Hides by the dialog's own tag, so this works for any tutorial that reports here. Import
        // tracking fires only for the subjects import tag.
        hideTutorial(tutorialDialogFragment.getTag());
        if (tutorialDialogFragment.getTag() != null) {
            if (tutorialDialogFragment.getTag().equals(SubjectFragment.TUTORIAL_MY_SUBJECTS_IMPORT)) {
                gaTracking.mySubjectsImportNo();
            }
        }
    }

    @Override
    public void onTutorialCancelTapped(TutorialDialogFragment tutorialDialogFragment) {
    }

}
