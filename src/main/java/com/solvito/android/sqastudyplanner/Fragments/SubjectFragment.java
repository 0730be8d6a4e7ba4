/*
 * Lists the user's subjects and opens the edit screen for a tapped subject, and it decides which
 * tutorial dialog to show on top of the list. There are three dialogs: a non-blocking prompt when
 * no subjects exist, a help tutorial from the menu, and a Yes/No offer to import subjects when the
 * MY_EXAMS_PACKAGE app is installed at an accepted version. Dialog button taps come back through
 * the TutorialNavigator callbacks, and the dialog's tag tells the import offer apart from the
 * others. A Yes answer is passed to importHandler, or to the parent fragment when no handler was
 * given. The static hasDismissedImportTutorial flag is shared by every instance in the process.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvito.android.sqastudyplanner.Activities.SubjectEditActivity;
import com.solvito.android.sqastudyplanner.Adapters.DataAdapter;
import com.solvito.android.sqastudyplanner.Adapters.SubjectsAdapter;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.Model.Tutorial;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.SubjectImporter.SubjectImporter;
import com.solvito.android.sqastudyplanner.Utils.MenuVisibilityModifier;

public class SubjectFragment extends MyFragment implements TutorialDialogFragment.TutorialNavigator {
    private static final String SCREEN_TRACKING = "MySubjects Screen";
    static final String TUTORIAL_MY_SUBJECTS = "TutorialMySubjects";
    static final String TUTORIAL_MY_SUBJECTS_IMPORT = "TutorialMySubjectsImport";
    /**
     * Static and held only in memory, so after one Yes or No no instance offers the import again
     * on resume until the process restarts.
     */
    private static boolean hasDismissedImportTutorial = false;

    /**
     * Null when built through newInstance() with no argument or re-created by the system; the
     * parent fragment then imports.
     */
    private IImport importHandler;
    /**
     * Registered as a data set observer on the adapter while the fragment is resumed, and handed
     * the menu in onPrepareOptionsMenu.
     */
    private final MenuVisibilityModifier menuVisibilityModifier = new MenuVisibilityModifier();

    public SubjectFragment() {
        // A retained instance keeps its fields, including importHandler, across activity
        // re-creation; that is why onResume fetches context again.
        setRetainInstance(true);
        isEnabled = true;
        setScreenTrackingLabel(SCREEN_TRACKING);
    }

    /**
     * With no importer, onTutorialNextTapped casts the parent fragment to IImport, so the parent
     * must implement it.
     */
    public static SubjectFragment newInstance() {
        return newInstance(null);
    }

    public static SubjectFragment newInstance(IImport importer) {
        SubjectFragment subjectFragment = new SubjectFragment();
        subjectFragment.importHandler = importer;
        return subjectFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager marks a new page visible before attaching it; onResume prompts then.
        if (isVisibleToUser && context != null) {
            showPromptIfNeeded();
        }
    }

    @Override
    public void commitEdit() {
        super.commitEdit();

        // An edit may have changed the subject count, so the empty-list prompt is checked again.
        showPromptIfNeeded();
    }

    /**
     * The prompt is the non-blocking variant (isPrompt true), and the isTutorialDisplayed check
     * keeps repeated calls from stacking a second dialog.
     */
    private void showPromptIfNeeded() {
        if (!EntityLoader.getInstance().hasSubjects() && !isTutorialDisplayed(TUTORIAL_MY_SUBJECTS)) {
            showSubjectsTutorial(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menuVisibilityModifier.setFragment(this);
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_subjects, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState, R.id.subjectsListView);
    }

    @Override
    public void onResume(){
        // Fetched again on every resume, because the retained instance outlives a re-created activity.
        context = (ActionBarActivity) getActivity();

        // Any leftover subjects tutorial is closed first; the import offer then takes precedence
        // over the empty-list prompt, and the prompt appears only if this page is the visible one.
        hideTutorial(TUTORIAL_MY_SUBJECTS);

        if (shouldDisplayImportTutorial()){
            showImportTutorial();
        } else if (getUserVisibleHint()) {
            showPromptIfNeeded();
        }

        super.onResume();

        // The adapter can still be null here; invalidating makes the list and the menu observer
        // re-read data that changed while paused.
        if (dataAdapter != null) {
            dataAdapter.registerDataSetObserver(menuVisibilityModifier);
            dataAdapter.notifyDataSetInvalidated();
        }
    }

    private boolean shouldDisplayImportTutorial(){
        // All four conditions must hold, checked left to right, for example installed but at the
        // wrong version gives false without touching the subject store.
        return SubjectImporter.packageIsInstalled(context, SubjectImporter.MY_EXAMS_PACKAGE) &&
                SubjectImporter.packageIsOfCorrectVersionNumber(context, SubjectImporter.MY_EXAMS_PACKAGE) &&
                        EntityLoader.getInstance().getSubjects().size() == 0 &&
                        !hasDismissedImportTutorial;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers it again.
        if (dataAdapter != null) {
            dataAdapter.unregisterDataSetObserver(menuVisibilityModifier);
        }
        hideTutorial(TUTORIAL_MY_SUBJECTS);
        hideTutorial(TUTORIAL_MY_SUBJECTS_IMPORT);
    }

    @Override
    public void initDataAdapter() {
        dataAdapter = new SubjectsAdapter(context, gaTracking);
        menuVisibilityModifier.setAdapter(dataAdapter);
    }

    @Override
    public void initList() {
        if (list == null) {
            list = (ListView) rootView.findViewById(R.id.subjectsListView);
        }

        list.setAdapter(dataAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items that are not a Subject are ignored.
                Object item = list.getItemAtPosition(position);

                if ( item instanceof Subject ) {
                    Subject subject = (Subject)item;

                    Intent intent = new Intent(getActivity(), SubjectEditActivity.class );
                    intent.putExtra("subjectId", subject.getOid());

                    // Started from the parent fragment, so the result with
                    // REFRESH_DATA_REQUEST_CODE goes to the parent's onActivityResult; this needs
                    // a non-null parent.
                    getParentFragment().startActivityForResult(intent, DataAdapter.REFRESH_DATA_REQUEST_CODE);
                }
            }
        });
    }

    @Override
    public void handleInput(View v) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            case R.id.breadcrumb_action_help:
                // Pressing help while the tutorial is already open shows nothing new, but the
                // tracking event is still sent on every press.
                if (!isTutorialDisplayed(TUTORIAL_MY_SUBJECTS)) {
                    showSubjectsTutorial(false);
                }
                gaTracking.mySubjectsHelpPressed();

                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    /**
     * With isPrompt true the dialog has no next button and lets touches reach the list behind;
     * with false it is modal with an OK button. nextText is set in both cases but only used when
     * hasNextOption is true.
     */
    private void showSubjectsTutorial(boolean isPrompt) {
        hideTutorial(TUTORIAL_MY_SUBJECTS);

        Tutorial tutorial = new Tutorial(getString(R.string.tutorial_my_subjects_title), getString(R.string.tutorial_my_subjects_message));
        tutorial.hasNextOption = !isPrompt;
        tutorial.willAllowTouchesBehind = isPrompt;
        tutorial.nextText = getString(R.string.tutorial_ok);

        displayTutorial(this, tutorial, TUTORIAL_MY_SUBJECTS);
    }

    /**
     * Yes and No are mapped to the dialog's next and previous buttons; the tag
     * TUTORIAL_MY_SUBJECTS_IMPORT is what routes the answer in the callbacks below.
     */
    public void showImportTutorial(){
        hideTutorial(TUTORIAL_MY_SUBJECTS);

        Tutorial tutorial = new Tutorial(getString(R.string.tutorial_my_subjects_import_title),
                getString(R.string.tutorial_my_subjects_import_message));
        tutorial.hasNextOption = true;
        tutorial.hasPreviousOption = true;
        tutorial.nextText = getString(R.string.yes);
        tutorial.previousText = getString(R.string.no);
        tutorial.willAllowTouchesBehind = false;

        displayTutorial(this, tutorial, TUTORIAL_MY_SUBJECTS_IMPORT);
    }

    @Override
    public void onTutorialNextTapped(final TutorialDialogFragment tutorialDialogFragment) {
        // Any dialog is closed first; only the import offer has further work, so the help OK just
        // closes.
        hideTutorial(tutorialDialogFragment.getTag());

        if (tutorialDialogFragment.getTag() != null && tutorialDialogFragment.getTag().equals(TUTORIAL_MY_SUBJECTS_IMPORT)){
            gaTracking.mySubjectsImportYes();

            hasDismissedImportTutorial = true;

            if (importHandler == null) {
                // Lazy fallback for instances built without an importer or re-created by the
                // system.
                importHandler = (IImport) getParentFragment();
            }
            importHandler.importSubjects();
        }
    }

    @Override
    public void onTutorialPreviousTapped(TutorialDialogFragment tutorialDialogFragment) {
        hideTutorial(tutorialDialogFragment.getTag());

        if (tutorialDialogFragment.getTag() != null && tutorialDialogFragment.getTag().equals(TUTORIAL_MY_SUBJECTS_IMPORT)) {
            gaTracking.mySubjectsImportNo();

            // No also counts as a dismissal, so the offer does not reappear on the next resume.
            hasDismissedImportTutorial = true;
        }
    }

    @Override
    public void onTutorialCancelTapped(final TutorialDialogFragment tutorialDialogFragment) {
        // Do Nothing
    }

    @Override
    public void onImportClicked() {
        // Shown even after a dismissal, because hasDismissedImportTutorial only gates the
        // automatic offer in onResume.
        showImportTutorial();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menuVisibilityModifier.onPrepareOptionsMenu(menu);
    }
}
