/*
 * Runs the app's home screen. On start it wipes one named preference file, styles the action bar,
 * waits for layout to record where the Subjects prompt goes, and logs changes in whether another
 * package is installed through gaTracking. On resume it enables buttons from EntityLoader counts,
 * then either starts the tutorial chain (welcome, disclaimer if not yet accepted, build plan) on
 * first launch or shows the Subjects prompt. The tutorial dialogs call back through
 * TutorialNavigator, and the last one clears the first-launch flag. The prompt needs
 * buttonPosition, which only the layout listener sets, so earlier calls to displaySubjectPrompt do
 * nothing and the listener shows it once layout is done.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Tutorial;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.SQATextStyleGenerator;

import java.util.Date;

public class MainFragment extends SQAFragment implements TutorialDialogFragment.TutorialNavigator {

    private static final String PREF_FIRST_LAUNCH = "isFirstLaunch";
    private static final String PREF_DISCLAIMER_ACCEPTED = "isDisclaimerAccepted";
    /**
     * Fragment tags for the three tutorial dialogs; onTutorialNextTapped compares a dialog's tag
     * with these to pick the next step, and removeTutorials finds old dialogs by them.
     */
    private static final String TUTORIAL_WELCOME = "TutorialWelcome";
    private static final String TUTORIAL_DISCLAIMER = "TutorialDisclaimer";
    private static final String TUTORIAL_BUILD_PLAN = "TutorialBuildPlan";
    public static final String SCREEN_TRACKING = "Main Screen";

    /**
     * Kept so shouldDisplayPrompt does not open a second popup while one is showing, and so
     * onPause can dismiss it.
     */
    private PopupWindow promptPopup;
    /**
     * Host activity, set in onCreate and used for the action bar, fragment manager and view
     * lookups, so it is null before onCreate.
     */
    private ActionBarActivity context;
    /**
     * Screen point just under the Subjects button; null until the layout listener runs, and while
     * null no prompt is shown.
     */
    private Point buttonPosition;

    /**
     * Keys in the default preferences that let the next start compare the package's install state
     * with this one.
     */
    public static final String MY_EXAMS_INSTALL_CHECK_DONE = "MY_EXAMS_INSTALL_CHECK_DONE";
    public static final String MY_EXAMS_INSTALLED_ON_LAST_CHECK = "MY_EXAMS_INSTALLED_ON_LAST_CHECK";

    /**
     * Package whose presence myExamsIsInstalled probes.
     */
    private static String MY_EXAMS_PACKAGE = "com.loc8solutions.sqa.myexams";

    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be an ActionBarActivity, or this cast throws ClassCastException.
        context = (ActionBarActivity) getActivity();

        // set screen tracking label
        setScreenTrackingLabel(SCREEN_TRACKING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so values in that named file last only until the screen is started
        // again; the flags below are read from PreferenceManager's default preferences instead.
        clearSharedPrefs();
        setActionBarStyle();
        // Needs getView(), so it must run after onCreateView has returned the layout.
        setupSubjectsPrompt();
        logWhetherMyExamsInstalled();
    }

    private void clearSharedPrefs() {
        SharedPreferences sharedPref = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from a sub-screen shows buttons that match the data
        // as changed there.
        enableDisableButtons();

        // isFirstLaunch defaults to true, so a fresh install sees the welcome tutorial until the
        // build-plan step stores false.
        if (isFirstLaunch())
            displayWelcomeTutorial();
        else
            displaySubjectPrompt();
    }

    /**
     * Both stored values are read before they are overwritten, so the logging compares this start
     * with the previous one.
     */
    private void logWhetherMyExamsInstalled() {
        boolean myExamsIsInstalled = myExamsIsInstalled();
        boolean myExamsCheckBeenDoneBefore = checkForMyExamsHasBeenDone();
        boolean myExamsWasInstalledOnLastCheck = wasInstalledOnLastCheck();

        logEventsForMyExamsApp(myExamsIsInstalled, myExamsCheckBeenDoneBefore, myExamsWasInstalledOnLastCheck);

        markCheckForMyExamsHasBeenDone();
        markMyExamsInstalledOnLastCheck(myExamsIsInstalled);
    }

    /**
     * Example: on the first check with the package present, it logs installed on first launch.
     * Later, if the last check stored false and the package is now present, it logs an install
     * since the last launch. If the state is unchanged, nothing is logged.
     */
    private void logEventsForMyExamsApp(boolean myExamsIsInstalled, boolean myExamsCheckBeenDoneBefore, boolean myExamsWasInstalledOnLastCheck) {
        // if this is the first time the check has happened
        if(!myExamsCheckBeenDoneBefore) {
            if(myExamsIsInstalled) {
                gaTracking.myExamsInstalledOnFirstLaunch();
            } else {
                gaTracking.myExamsNotInstalledOnFirstLaunch();
            }
        } else {
            if (myExamsIsInstalled != myExamsWasInstalledOnLastCheck) {
                if(myExamsIsInstalled) {
                    gaTracking.myExamsInstallSinceLastLaunch();
                } else {
                    gaTracking.myExamsUnInstallSinceLastLaunch();
                }
            }
        }
    }

    private boolean checkForMyExamsHasBeenDone() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(MY_EXAMS_INSTALL_CHECK_DONE, false);
    }

    private void markCheckForMyExamsHasBeenDone() {
        savePreference(MY_EXAMS_INSTALL_CHECK_DONE, true);
    }

    private void markMyExamsInstalledOnLastCheck(boolean myExamsIsInstalled) {
        savePreference(MY_EXAMS_INSTALLED_ON_LAST_CHECK, myExamsIsInstalled);
    }

    private boolean wasInstalledOnLastCheck() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(MY_EXAMS_INSTALLED_ON_LAST_CHECK, false);
    }

    private boolean myExamsIsInstalled() {
        boolean app_installed = false;
        try
        {
            // getApplicationInfo throws NameNotFoundException when no package of that name is
            // installed, which is how absence is detected.
            getActivity().getPackageManager().getApplicationInfo(MY_EXAMS_PACKAGE, 0 );
            app_installed = true;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            app_installed = false;
        }
        return app_installed ;
    }

    @Override
    public void onPause() {
        // The popup is closed on pause; onResume shows it again if the conditions in
        // shouldDisplayPrompt still hold.
        dismissSubjectPrompt();
        super.onPause();
    }

    /**
     * Availability needs at least one subject, Priorities at least two, and My Plan at least one
     * subject plus one study block. Example: 1 subject and 0 blocks enables Availability only. The
     * Subjects, Resources and Help buttons are not changed here.
     */
    private void enableDisableButtons() {
        int noOfSubjects = EntityLoader.getInstance().getSubjects().size();
        int noOfExamSessions = EntityLoader.getInstance().getExamSessionMap().size();
        int noOfStudyBlocks = EntityLoader.getInstance().getStudyBlockList().size();

        if (noOfSubjects > 0) {
            getActivity().findViewById(R.id.mainAvailabilityBtn).setEnabled(true);

            if (noOfSubjects > 1) {
                getActivity().findViewById(R.id.mainPrioritiesBtn).setEnabled(true);
            }
            else
                getActivity().findViewById(R.id.mainPrioritiesBtn).setEnabled(false);

            // enable my plan if there is a plan
            getActivity().findViewById(R.id.mainScreenMyPlanBtn).setEnabled(noOfStudyBlocks > 0);
        }
        else
        {
            getActivity().findViewById(R.id.mainPrioritiesBtn).setEnabled(false);
            getActivity().findViewById(R.id.mainAvailabilityBtn).setEnabled(false);
            getActivity().findViewById(R.id.mainScreenMyPlanBtn).setEnabled(false);
        }


        // Statistics depends only on an unchanged plan and at least one exam session, not on the
        // subject count.
        boolean isPlanCurrent = EntityLoader.getInstance().studyPlanUnchanged();
        // statistics will be disabled if plan changed (settings or priorities) OR no exams at all
        boolean enableStatisticsButton = isPlanCurrent && noOfExamSessions > 0;

        getActivity().findViewById(R.id.mainScreenStatisticsBtn).setEnabled(enableStatisticsButton);
    }

    /**
     * Sets a listener for when the Subjects button has displayed onscreen and has been laid out
     * to allow for positioning of the prompt.
     */
    private void setupSubjectsPrompt() {

        final LinearLayout mainSubjectsButton = (LinearLayout)getView().findViewById(R.id.mainSubjectsBtn);
        // Waits for layout because the button's position and height are zero until it has been
        // laid out.
        mainSubjectsButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // save coordinates of the button view
                int [] location = new int[2];
                mainSubjectsButton.getLocationOnScreen(location);

                int verticalPadding = 25;

                buttonPosition = new Point();
                buttonPosition.x = location[0];
                // Example: a button at (40, 300) with height 120 puts the prompt at (40, 445), 25
                // pixels below its bottom edge.
                buttonPosition.y = location[1] + mainSubjectsButton.getHeight() + verticalPadding;

                // The listener is removed after its first call so the position is captured once;
                // removeOnGlobalLayoutListener exists from API 16, and older versions use the
                // older method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainSubjectsButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mainSubjectsButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // On first launch the tutorial chain shows the prompt at its end instead, so it
                // does not cover the tutorial.
                if (!isFirstLaunch())
                    displaySubjectPrompt();
            }
        });
    }

    /**
     * Stores the given boolean in the default preferences; commit writes synchronously before
     * returning.
     */
    private void savePreference(String preference, Boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(preference, defaultValue);
        editor.commit();
    }

    private void saveDatePreference(String preference, Date date) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        SharedPreferences.Editor editor = preferences.edit();
        // The date is saved as its toString text, so reading it back means parsing that format.
        editor.putString(preference, date.toString());
        editor.commit();
    }

    private boolean isFirstLaunch() {
        // Defaults to true when the key is absent, as on a fresh install.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_FIRST_LAUNCH, true);
    }

    private boolean isDisclaimerAccepted() {
        // Defaults to false, so the disclaimer is shown until its step stores true.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_DISCLAIMER_ACCEPTED, false);
    }

    private void setActionBarStyle() {
        ActionBar actionBar = context.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(null);
        actionBar.setTitle( generateActionBarTitle() );
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    /**
     * Joins "My" in normal and "StudyPlan" in bold; protected so a subclass can supply its own
     * title.
     */
    protected CharSequence generateActionBarTitle() {
        SQATextStyleGenerator textStyleGenerator = new SQATextStyleGenerator(getActivity());
        CharSequence titleText = textStyleGenerator.generateTwoTypefaceCharSequence(Typeface.NORMAL, Typeface.BOLD, "My", "StudyPlan");
        return titleText;
    }

    /**
     * Each case picks a fragment and tag and logs its gaTracking event. Help shows the welcome
     * tutorial instead, leaving newFragment null, and any other id shows a "Not Implemented"
     * alert.
     */
    @Override
    public void handleInput(View v) {
        Fragment newFragment = null;
        String tag = "";
        switch (v.getId()) {
            case R.id.mainSubjectsBtn:
                newFragment = BreadcrumbFragment.newInstance(MyFragmentType.Subject.getValue());
                tag = "BreadcrumbFragment";
                gaTracking.homeScreenSubjectsPressed();
                break;
            case R.id.mainPrioritiesBtn:
                newFragment = BreadcrumbFragment.newInstance(MyFragmentType.Priorities.getValue());
                tag = "BreadcrumbFragment";
                gaTracking.homeScreenPrioritiesPressed();
                break;
            case R.id.mainAvailabilityBtn:
                newFragment = BreadcrumbFragment.newInstance(MyFragmentType.Availability.getValue());
                tag = "BreadcrumbFragment";
                gaTracking.homeScreenAvailabilitiesPressed();
                break;
            case R.id.mainScreenStatisticsBtn:
                newFragment = StatisticsFragment.newInstance();
                tag = "StatisticsFragment";
                gaTracking.homeScreenStatisticsPressed();
                break;
            case R.id.mainScreenMyPlanBtn:
                newFragment = MyPlanFragment.newInstance();
                tag = "MyPlanFragment";
                gaTracking.homeScreenMyPlanPressed();
                break;
            case R.id.mainScreenResourcesBtn:
                newFragment = ResourcesFragment.newInstance();
                tag = "ResourcesFragment";
                gaTracking.homeScreenResourcesPressed();
                break;
            case R.id.mainScreenHelpBtn:
                displayWelcomeTutorial();
                gaTracking.homeScreenHelpPressed();
                break;
            default:
                AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                alert.setTitle("Not Implemented");
                alert.setMessage("This feature has not been implemented yet");
                alert.show();
                break;
        }

        // Skips the transaction for Help and for unknown ids, where no fragment was chosen.
        if (newFragment != null && !tag.equals("")) {
            newFragmentTransaction(newFragment, tag);
        }
    }

    private void newFragmentTransaction(Fragment newFragment, String fragmentTag) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();

        // Replaces the container content and records a named back-stack entry, for example
        // "MainFragmentToStatisticsFragment", so Back returns to this screen.
        transaction.replace(R.id.container, newFragment, fragmentTag);

        // mark as backstack recipient
        transaction.addToBackStack("MainFragmentTo" + fragmentTag);

        // Commit the transaction
        transaction.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments, so this screen shows an empty
        // options menu.
        menu.clear();
    }

    private void displayWelcomeTutorial() {
        Tutorial welcomeTutorial = new Tutorial(getString(R.string.tutorial_welcome_title), getString(R.string.tutorial_welcome_message));
        displayTutorial(TUTORIAL_WELCOME, welcomeTutorial);
    }

    private void displayDisclaimerTutorial() {
        Tutorial disclaimerTutorial = new Tutorial(getString(R.string.tutorial_disclaimer_title), getString(R.string.tutorial_disclaimer_message));
        // Only the disclaimer changes the next-button text, to the "understand" string.
        disclaimerTutorial.nextText = getString(R.string.tutorial_understand);
        displayTutorial(TUTORIAL_DISCLAIMER, disclaimerTutorial);
    }

    private void displayBuildTutorial() {
        Tutorial buildTutorial = new Tutorial(getString(R.string.tutorial_build_title), getString(R.string.tutorial_build_message));
        // Only the build tutorial sets words to emphasise, taken from a string array resource.
        buildTutorial.emphasisedWords = getResources().getStringArray(R.array.tutorial_emphasised_array);
        displayTutorial(TUTORIAL_BUILD_PLAN, buildTutorial);
    }

    /**
     * Removes any tutorial dialog already added; each tag gets its own transaction.
     */
    private void removeTutorials() {
        removeTutorial(TUTORIAL_WELCOME);
        removeTutorial(TUTORIAL_DISCLAIMER);
        removeTutorial(TUTORIAL_BUILD_PLAN);
    }

    private void removeTutorial(String tag) {
        // Create new fragment and transaction
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();

        Fragment existingFragment = context.getSupportFragmentManager().findFragmentByTag(tag);
        // A transaction is committed even when no fragment has this tag; it is then empty.
        if (existingFragment != null)
            ft.remove(existingFragment);

        // Commit the transaction
        ft.commit();
    }

    private void displayTutorial(String tag, Tutorial tutorial) {
        // Removes older dialogs first so that only one tutorial shows at a time.
        removeTutorials();

        // Create new fragment and transaction
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();

        // Create and show the dialog
        TutorialDialogFragment tutorialFragment = TutorialDialogFragment.newInstance(this, tutorial);
        // Shows the dialog under the given tag, so onTutorialNextTapped and removeTutorial can
        // find it by that tag.
        tutorialFragment.show(ft, tag);
    }

    @Override
    public void onTutorialNextTapped(TutorialDialogFragment tutorialDialogFragment) {
        // The first else belongs to the inner if. Welcome leads to the disclaimer, or straight to
        // build plan once the disclaimer is accepted. For example, pressing Help after accepting
        // goes welcome, then build plan.
        if (tutorialDialogFragment.getTag().equals(TUTORIAL_WELCOME))
            if (!isDisclaimerAccepted())
                displayDisclaimerTutorial();
            else
                displayBuildTutorial();
        else if (tutorialDialogFragment.getTag().equals(TUTORIAL_DISCLAIMER))
        {
            savePreference(PREF_DISCLAIMER_ACCEPTED, true);
            gaTracking.startupDisclaimerUnderstandPressed();
            displayBuildTutorial();
        }
        else if (tutorialDialogFragment.getTag().equals(TUTORIAL_BUILD_PLAN))
        {
            // Clearing the first-launch flag here means later resumes show the Subjects prompt
            // rather than the tutorial.
            savePreference(PREF_FIRST_LAUNCH, false);
            removeTutorials();
            displaySubjectPrompt();
        }
    }

    @Override
    public void onTutorialPreviousTapped(TutorialDialogFragment tutorialDialogFragment) {

    }

    @Override
    public void onTutorialCancelTapped(TutorialDialogFragment tutorialDialogFragment) {

    }

    /**
     * Display prompt pointing to the Subjects button
     */
    private void displaySubjectPrompt() {
        // Fills the prompt text and shows it as a popup at buttonPosition.
        if (shouldDisplayPrompt()) {
            // build prompt
            LinearLayout viewGroup = (LinearLayout)context.findViewById(R.id.prompt);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View promptView = layoutInflater.inflate(R.layout.prompt_layout, viewGroup);

            TextView promptTitle = (TextView)promptView.findViewById(R.id.prompt_title);
            promptTitle.setText(R.string.prompt_main_subject_title);

            TextView promptMessage = (TextView)promptView.findViewById(R.id.prompt_message);
            promptMessage.setText(R.string.prompt_main_subject_message);

            // display prompt
            promptPopup = new PopupWindow(
                    promptView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            promptPopup.setContentView(promptView);
            promptPopup.setOutsideTouchable(true);

            // display the popup below the Subjects button; the anchor gives the popup this screen's
            // window, which the new prompt view is not in
            promptPopup.showAtLocation(getView(), Gravity.NO_GRAVITY, buttonPosition.x, buttonPosition.y);
        }
    }

    private boolean shouldDisplayPrompt() {
        // Example: before layout, or while a prompt is showing, or once any subject exists, this
        // returns false.
        return buttonPosition != null &&
                (promptPopup == null || !promptPopup.isShowing()) &&
                !EntityLoader.getInstance().hasSubjects();
    }

    /**
     * The popup object is kept after dismissal; isShowing then returns false, so
     * shouldDisplayPrompt allows a new one.
     */
    private void dismissSubjectPrompt() {
        if (promptPopup != null)
            promptPopup.dismiss();
    }
}
