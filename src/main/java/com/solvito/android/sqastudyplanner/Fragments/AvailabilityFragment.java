/*
 * Shows the user's study blocks in a list and drives the help prompts and tutorials around it.
 * onCreateView gives the MenuVisibilityModifier this fragment, and initDataAdapter gives it the
 * adapter. The modifier observes that adapter only between onResume and onPause, and it adjusts
 * the options menu in onPrepareOptionsMenu. When no study blocks exist, a prompt appears that lets
 * touches pass behind it, and the help menu item shows the full tutorial. A one-shot preference
 * flag, together with a list of exactly one block, triggers a congratulations tooltip through the
 * IDisplayToolTips displayer. Tapping a block opens StudyBlockEditActivity through the parent
 * fragment, so the refresh result is delivered there.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvito.android.sqastudyplanner.Activities.StudyBlockEditActivity;
import com.solvito.android.sqastudyplanner.Adapters.AvailabilityAdapter;
import com.solvito.android.sqastudyplanner.Adapters.DataAdapter;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.StudyBlock;
import com.solvito.android.sqastudyplanner.Model.Tutorial;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.MenuVisibilityModifier;

/**
 * Implements TutorialNavigator so that button taps in the tutorial dialogs come back here.
 */
public class AvailabilityFragment extends MyFragment
        implements TutorialDialogFragment.TutorialNavigator {

    /**
     * Tag under which the availability tutorial dialog is displayed, checked and hidden.
     */
    private static final String TUTORIAL_MY_AVAILABILITY = "TutorialMyAvailability";
    public static final String SCREEN_TRACKING = "MyAvailability Screen";

    /**
     * Receives the congratulations tooltip; when it is null, displayCongratulationsPrompt resolves
     * it from the parent fragment.
     */
    public IDisplayToolTips toolTipDisplayer;
    private final MenuVisibilityModifier menuVisibilityModifier = new MenuVisibilityModifier();

    /**
     * setRetainInstance(true) keeps this instance and its fields across activity re-creation,
     * which is why onResume refreshes context.
     */
    public AvailabilityFragment(IDisplayToolTips displayer) {
        setRetainInstance(true);
        this.toolTipDisplayer = displayer;
        setScreenTrackingLabel(SCREEN_TRACKING);
    }

    /**
     * For the system, which re-creates a fragment with no arguments; the displayer is then the
     * parent fragment.
     */
    public AvailabilityFragment() {
        this(null);
    }

    /**
     * The arguments Bundle is left empty; the displayer travels only through the constructor.
     */
    public static AvailabilityFragment newInstance(IDisplayToolTips displayer) {

        AvailabilityFragment f = new AvailabilityFragment(displayer);

        Bundle args = new Bundle();

        f.setArguments(args);

        return f;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on each visibility change; the congratulations check consumes the one-shot
        // preference flag. The pager marks a page visible before attaching it, also a kept page
        // that it attaches again; onResume shows the prompts then, asking the menu visibility,
        // which the pager also sets and the saved state does not put back.
        if (isVisibleToUser && isAdded()) {
            showPrompts();
        } else {
            hideTutorial(TUTORIAL_MY_AVAILABILITY);
        }
    }

    /**
     * isAddingFirstStudyBlock reads and clears the one-shot flag on every call, so the
     * congratulations prompt can show at most once per flag set.
     */
    private void showPrompts() {
        showPromptIfNeeded();
        if(isAddingFirstStudyBlock()) {
            displayCongratulationsPrompt();
        }
    }


    @Override
    public void onResume() {
        // Restores the activity reference before super.onResume() and the adapter use below; also
        // after the activity is re-created, as the instance is retained.
        context = (ActionBarActivity) getActivity();
        // Closing any leftover dialog first lets showPromptIfNeeded's isTutorialDisplayed check
        // pass and show the prompt afresh.
        hideTutorial(TUTORIAL_MY_AVAILABILITY);
        super.onResume();
        // Prompts show only while the pager has this page's menu visible.
        if (isMenuVisible()) {
            showPrompts();
        }
        if (dataAdapter != null) {
            dataAdapter.registerDataSetObserver(menuVisibilityModifier);
            // Notifies observers, including the modifier just registered, so they react to the
            // current data.
            dataAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers it again.
        if (dataAdapter != null) {
            dataAdapter.unregisterDataSetObserver(menuVisibilityModifier);
        }
        hideTutorial(TUTORIAL_MY_AVAILABILITY);
        // Closes dialogs under both tags so none stays over a paused page.
        hideTutorial(SubjectFragment.TUTORIAL_MY_SUBJECTS);
    }

    @Override
    public void commitEdit() {
        super.commitEdit();
        // Re-checks after an edit, so the prompt returns if no study blocks remain.
        showPromptIfNeeded();
    }

    private void showPromptIfNeeded() {
        // Needs both no stored blocks and no dialog already showing, which avoids stacking
        // duplicate prompts.
        if (!EntityLoader.getInstance().hasStudyBlocks() && !isTutorialDisplayed(TUTORIAL_MY_AVAILABILITY)) {
            showAvailabilityTutorial(true);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        menuVisibilityModifier.setFragment(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_availability, container, false);

        return super.onCreateView(
                inflater,
                rootView,
                savedInstanceState,
                R.id.availabilityListView
        );
    }

    @Override
    public void initDataAdapter() {
        // Each call builds a new adapter and re-points the modifier at it, so the observer and
        // menu logic follow the current adapter.
        dataAdapter = new AvailabilityAdapter(context, gaTracking);
        menuVisibilityModifier.setAdapter(dataAdapter);
    }

    @Override
    public void initList() {
        // The list view is looked up only when the field is null; later calls just rebind the
        // adapter and click listener.
        if (null == list) {
            list = (ListView) rootView.findViewById(R.id.availabilityListView);
        }
        list.setAdapter(dataAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = list.getItemAtPosition(position);
                // Rows that are not StudyBlock items are ignored on click.
                if (item instanceof StudyBlock) {
                    StudyBlock block = (StudyBlock) item;
                    Intent intent = new Intent(getActivity(), StudyBlockEditActivity.class);
                    intent.putExtra("blockId", block.getOid());
                    getParentFragment().startActivityForResult(intent, DataAdapter.REFRESH_DATA_REQUEST_CODE);

                    gaTracking.availabilityScreenEditExistingAvailability();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean activated;

        switch (item.getItemId()) {

            // Shows the full tutorial unless one is already displayed, but records the help press
            // either way and consumes the event.
            case R.id.breadcrumb_action_help:
                if (!isTutorialDisplayed(TUTORIAL_MY_AVAILABILITY)) {
                    showAvailabilityTutorial(false);
                }

                gaTracking.availabilityScreenHelpPressed();
                activated = true;
                break;

            default:
                activated = super.onOptionsItemSelected(item);
        }

        return activated;
    }

    @Override
    public void handleInput(View view) {
    }

    private void addNewStudyBlock() {
        Intent intent = new Intent(getActivity(), StudyBlockEditActivity.class);

        getParentFragment().startActivityForResult(intent, DataAdapter.REFRESH_DATA_REQUEST_CODE);
    }

    /**
     * With isFromPrompt true, the prompt message is used, touches pass behind, and there is no
     * Next button; with false, the tutorial message is used with a Next button labelled
     * tutorial_ok.
     */
    private void showAvailabilityTutorial(boolean isFromPrompt) {
        Tutorial tut = new Tutorial(
                getString(R.string.tutorial_my_availability_title),
                getString(
                        isFromPrompt
                                ? R.string.prompt_my_availability_blocks_message
                                : R.string.tutorial_my_availability_blocks_message
                )
        );
        tut.willAllowTouchesBehind = isFromPrompt;
        tut.hasNextOption = !isFromPrompt;
        tut.nextText = getString(R.string.tutorial_ok);
        displayTutorial(this, tut, TUTORIAL_MY_AVAILABILITY);
    }

    @Override
    public void onTutorialNextTapped(TutorialDialogFragment dialog) {
        // Next only closes the dialog identified by its tag.
        hideTutorial(dialog.getTag());
    }

    @Override
    public void onTutorialPreviousTapped(TutorialDialogFragment dialog) {
        hideTutorial(dialog.getTag());
        // Guards against a null tag before comparing; only the subjects-import tag records the
        // "no" tracking event.
        if (dialog.getTag() != null) {
            if (dialog.getTag().equals(SubjectFragment.TUTORIAL_MY_SUBJECTS_IMPORT)) {
                gaTracking.mySubjectsImportNo();
            }
        }
    }

    @Override
    public void onTutorialCancelTapped(TutorialDialogFragment dialog) {
    }

    private boolean isAddingFirstStudyBlock() {
        // The flag is read first and cleared even when it is not the first block. Example: flag
        // true with 1 block returns true; flag true with 2 blocks returns false, and later calls
        // also return false.
        return firstStudyBlockAdded() && EntityLoader.getInstance().getStudyBlockList().toArray().length == 1;
    }

    // Reads the "first study block added" flag and clears it, so it is reported only once.
    private boolean firstStudyBlockAdded() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getApplicationContext());
        // The key is read through context.getString and written through getString; both resolve
        // the same resource.
        boolean isFirstStudyBlockAdded = sharedPrefs.getBoolean(context.getString(R.string.prefs_is_first_study_block_added), false);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(getString(R.string.prefs_is_first_study_block_added), false);
        // commit writes synchronously, so the cleared flag is stored before the method returns.
        editor.commit();

        return isFirstStudyBlockAdded;
    }

    private void displayCongratulationsPrompt() {
        Tutorial tut = new Tutorial(
                getString(R.string.prompt_edit_availability_title),
                getString(R.string.prompt_my_availability_tutorial_congratulations_message)
        );

        // A congratulations message with no Next or Previous buttons.
        tut.hasNextOption = false;
        tut.hasPreviousOption = false;

        // After the no-argument constructor, the parent fragment must implement IDisplayToolTips,
        // or this cast throws a ClassCastException.
        if (toolTipDisplayer == null) {
            toolTipDisplayer = (IDisplayToolTips) getParentFragment();
        }
        toolTipDisplayer.onDisplayToolTips(IDisplayToolTips.TOOLTIP_CONGRATULATIONS, tut);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The modifier adjusts the menu after the base class has prepared it.
        menuVisibilityModifier.onPrepareOptionsMenu(menu);
    }
}
