/*
 * Shows the user's study plan as a list and rebuilds it in a background service when the subjects
 * or study blocks have changed since the last build. On each resume, generateStudyPlan either
 * fills the list at once or starts a build. A build shows a progress dialog that cannot be
 * cancelled by back, registers PlanBuildResponseReceiver and starts SQAPlanBuildService; the
 * receiver's broadcast then removes the dialog and either fills the list or leaves the screen. The
 * options menu exports the plan by email through a second service and receiver, by calendar share,
 * or by printing HTML that is built on a worker thread and handed back through mHandler to a
 * WebView print job. Receivers live in fields so they can be unregistered when replaced, when they
 * fire, or in onDestroy.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.Toast;

import com.solvito.android.sqastudyplanner.Adapters.MyPlanAdapter;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.StudyBlocks;
import com.solvito.android.sqastudyplanner.Model.StudyPlan;
import com.solvito.android.sqastudyplanner.Model.Subjects;
import com.solvito.android.sqastudyplanner.Model.Tutorial;
import com.solvito.android.sqastudyplanner.Notifications.SQAEntityLoaderDataRepository;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.SQAPlanBuildService;
import com.solvito.android.sqastudyplanner.Utils.SQATextStyleGenerator;
import com.solvito.android.sqastudyplanner.share.CalendarShareContentResolver;
import com.solvito.android.sqastudyplanner.share.HtmlContentBuilder;
import com.solvito.android.sqastudyplanner.share.MonthlyCalendarPlanBuilder;
import com.solvito.android.sqastudyplanner.share.SQAPlanEmailBuildService;
import com.solvito.util.Log;

import dates.DateTimezoneModifier;

import java.util.ArrayList;

import share.SessionShareEventDataRepository;

/**
 * Implements TutorialNavigator so the progress dialog shown during a build can report a cancel tap
 * back to this fragment, which then cancels the build.
 */
public class MyPlanFragment extends SQAFragment implements TutorialDialogFragment.TutorialNavigator {
    private static final String TAG = Log.generateTag("com.solvito.sqastudyplanner.MyPlanFragment", MyPlanFragment.class);

    private static final String SCREEN_TRACKING = "MyPlan Screen";
    /**
     * The same tag is used to show the progress dialog and to find and remove it, so
     * displayTutorial callers and removeProgressView must agree on this value.
     */
    private static final String TUTORIAL_PLAN_BUILDING = "TutorialPlanBuilding";

    private ListView list;
    private MyPlanAdapter listAdapter;
    /**
     * Assigned in onStart; it stays null until the first onStart, and only setActionBarStyle
     * checks for that.
     */
    private ActionBarActivity context;
    private Subjects subjects;
    /**
     * Reloaded from EntityLoader on every resume; cancelBuild works through whichever plan was
     * loaded last.
     */
    private StudyPlan studyPlan;
    /**
     * Created in onCreate on the main thread, so runnables posted from the print worker threads
     * run on the main thread, where the WebView is created and used.
     */
    private Handler mHandler;
    /**
     * Kept so onDestroy can stop a plan build service this fragment started.
     */
    private Intent planServiceIntent;
    /**
     * Kept so cancelBuild can stop the email build service.
     */
    private Intent emailServiceIntent;
    /**
     * Non-null only while registered; it is set to null after unregistering, so later calls to
     * unregisterReceiver skip it.
     */
    private PlanBuildResponseReceiver planReceiver;
    private EmailPlanBuildResponseReceiver emailPlanReceiver;
    /**
     * Only assigned when the print menu is inflated, which happens on KitKat and later.
     */
    private MenuItem mPrintMenuItem;
    /**
     * Holds a strong reference to the print WebView while its page loads, because nothing else
     * refers to it; cleared in onPageFinished once the print job has been created.
     */
    private WebView mWebViewPrint;
    private WebView mWebViewPrintCalendar;

    private final CalendarShareContentResolver calendarShareContentResolver;

    /**
     * Returns a new instance of this fragment
     */
    public static MyPlanFragment newInstance() {
        return new MyPlanFragment();
    }

    /**
     * Must have empty constructor
     */
    public MyPlanFragment() {
        // The retained instance outlives activity re-creation, so receivers, intents and the plan
        // persist, while context is refreshed in onStart.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Builds the chain for calendar sharing: session data from the entity loader, with times
        // passed through the timezone modifier, feeds the event repository the resolver reads.
        final DateTimezoneModifier dateTimezoneModifier = new DateTimezoneModifier();
        final SQAEntityLoaderDataRepository sessionDataRepository = new SQAEntityLoaderDataRepository();
        final SessionShareEventDataRepository eventDataRepository =
                new SessionShareEventDataRepository(dateTimezoneModifier, sessionDataRepository);
        calendarShareContentResolver = new CalendarShareContentResolver(eventDataRepository);
        setScreenTrackingLabel(SCREEN_TRACKING);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_plan, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshed on every start because the retained fragment may now belong to a newly created
        // activity.
        context = (ActionBarActivity) getActivity();
        setActionBarStyle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created before generateStudyPlan because that method may call initList
        // straight away, and initList uses listAdapter.
        initDataAdapter();
        generateStudyPlan();
    }


    /**
     * Initialise the adapter which generates the data from DB
     */
    public void initDataAdapter() {
        listAdapter = new MyPlanAdapter(getActivity(), gaTracking);
    }

    /**
     * Generate study plan
     * Will rebuild if modifications have been made to either the subject list or study blocks
     */
    private void generateStudyPlan() {
        //load the StudyPlan and subject data to determine if a rebuild is required
        EntityLoader entityLoader = EntityLoader.getInstance();
        studyPlan = entityLoader.getStudyPlan();
        studyPlan.clearCancelled();
        subjects = entityLoader.getSubjects();
        StudyBlocks studyBlocks = entityLoader.getStudyBlocks();

        //rebuild StudyPlan if required
        if (studyPlan.subjectsAndStudyBlocksUnchanged(subjects, studyBlocks)) {
            initList();

        } else {
            buildStudyPlan();
        }
    }

    /**
     * Start plan build services, display progress view
     */
    private void buildStudyPlan() {
        // The progress dialog goes up before the service starts, so it is already showing when the
        // result broadcast removes it.
        gaTracking.myPlanScreenPlanBuild();
        //display progress view
        displayProgressView();

        //rebuild study plan using intent service; a receiver left by a build still running goes
        unregisterReceiver(planReceiver);
        planReceiver = new PlanBuildResponseReceiver();
        // The receiver is registered before the service starts so the result broadcast cannot
        // arrive unheard.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(planReceiver,
                new IntentFilter(SQAPlanBuildService.SQA_PLAN_BUILD_BROADCAST_ACTION));
        // Kept in a field so onDestroy can stop the service if the fragment goes away mid-build.
        planServiceIntent = new Intent(getActivity(), SQAPlanBuildService.class);
        getActivity().startService(planServiceIntent);
    }

    /**
     * Initialise the ListView
     */
    public void initList() {
        // Looked up from the activity each time, because the view may have been recreated; if the
        // layout has no such list, nothing is loaded.
        list = (ListView)context.findViewById(R.id.myPlanListView);

        if (list != null) {
            listAdapter.setSubjects(subjects);
            listAdapter.loadStudyPlan();
            list.setAdapter(listAdapter);
            // Selection is posted so it runs after the ListView has handled the new adapter,
            // scrolling to the row for today.
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setSelection(((MyPlanAdapter) list.getAdapter()).getPositionToday());
                }
            });
        }
    }

    public void setActionBarStyle() {
        if (context != null) {
            //Set ActionBar style
            ActionBar actionBar = context.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(null);
            actionBar.setTitle(generateActionBarTitle());
            actionBar.setLogo(new ColorDrawable(android.R.color.transparent));
            actionBar.setDisplayUseLogoEnabled(true);
        }
    }

    protected CharSequence generateActionBarTitle() {
        SQATextStyleGenerator textStyleGenerator = new SQATextStyleGenerator(getActivity());
        // Produces the title with "My" in the normal typeface and "Plan" in bold.
        return textStyleGenerator.generateTwoTypefaceCharSequence(Typeface.NORMAL, Typeface.BOLD, "My", "Plan");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items added by the activity or by earlier inflation, so only this
        // screen's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.my_plan_menu, menu);

        //Only add share print (PDF) option for devices running API KitKat (19) or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            inflater.inflate(R.menu.my_plan_menu_print, menu);
            mPrintMenuItem = menu.findItem(R.id.action_share_print);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case handled here returns true; unknown items fall through to the superclass.
        boolean result = true;

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                gaTracking.myPlanScreenBackPressed();
                popBack();
                break;
            case R.id.action_edit_my_plan:
                gaTracking.myPlanScreenEditPressed();
                changeEditLayoutVisibility();
                break;
            case R.id.action_goto_today:
                gaTracking.myPlanScreenTodayPressed();
                list.setSelection(((MyPlanAdapter)list.getAdapter()).getPositionToday());
                break;
            case R.id.action_share:
                // Only tracked here; the share item just opens its submenu of export choices.
                gaTracking.myPlanScreenExportPressed();
                break;
            case R.id.action_share_email:
                sharePlanByEmail();
                gaTracking.myPlanScreenExportToMailSent();
                break;
            case R.id.action_share_calendar:
                sharePlanByCalendar();
                // The calendar and both print exports record the same tracking event as the email
                // export.
                gaTracking.myPlanScreenExportToMailSent();
                break;
            case R.id.action_share_print_calendar:
                sharePlanByPrintCalendar();
                gaTracking.myPlanScreenExportToMailSent();
                break;
            case R.id.action_share_print_list:
                sharePlanByPrintList();
                gaTracking.myPlanScreenExportToMailSent();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Pops back to the first back stack entry, inclusive, clearing this screen and everything
     * above it; an IllegalStateException, such as one from popping after the state is saved, is
     * only logged.
     */
    private void popBack() {
        try {
            FragmentManager fm = context.getSupportFragmentManager();
            FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(0);
            fm.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException exception) {
            Log.e(TAG, "Failed to pop back from MyPlanFragment", exception);
        }
    }

    /**
     * Generates the calendar content and fires the intent to share with
     * a third-party app.
     */
    private void sharePlanByCalendar() {
        calendarShareContentResolver.shareCalendar(context);
    }

    /**
     * Display a toast to inform the user that the plan is being exported
     * Start the email build service, which generates the plan asynchronously
     */
    private void sharePlanByEmail() {
        Toast.makeText(context, R.string.share_to_email_export_toast, Toast.LENGTH_SHORT).show();

        //load and email calendar in a background thread using a intent service
        emailPlanReceiver = new EmailPlanBuildResponseReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(emailPlanReceiver,
                new IntentFilter(SQAPlanEmailBuildService.SQA_EMAIL_PLAN_BUILD_BROADCAST_ACTION));
        emailServiceIntent = new Intent(getActivity(), SQAPlanEmailBuildService.class);
        getActivity().startService(emailServiceIntent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void sharePlanByPrintCalendar() {
        Toast.makeText(context, R.string.share_to_print_calendar_toast, Toast.LENGTH_SHORT).show();

        //Disable Share PDF menu click until launchPrintOfHtml has been called
        mPrintMenuItem.setEnabled(false);

        // The HTML is built off the main thread, and the result is posted back through mHandler
        // because the WebView must be created on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String htmlString = new MonthlyCalendarPlanBuilder(getActivity()).build();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        launchPrintOfHtml(htmlString);
                        //Enable Share PDF menu item
                        mPrintMenuItem.setEnabled(true);
                    }
                });
            }
        });
        thread.start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void sharePlanByPrintList() {
        Toast.makeText(context, R.string.share_to_print_list_toast, Toast.LENGTH_SHORT).show();

        //Disable Share PDF menu click until launchPrintOfHtml has been called
        mPrintMenuItem.setEnabled(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The list printout builds its own repository chain, separate from the one held by
                // calendarShareContentResolver.
                final DateTimezoneModifier calendarEventDateTimeModifier = new DateTimezoneModifier();
                final SQAEntityLoaderDataRepository sqaEntityLoaderDataRepository = new SQAEntityLoaderDataRepository();
                final SessionShareEventDataRepository sessionShareEventDataRepository =
                        new SessionShareEventDataRepository(calendarEventDateTimeModifier, sqaEntityLoaderDataRepository);
                final String htmlString = new HtmlContentBuilder(getActivity(), sessionShareEventDataRepository).build();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        launchPrintOfHtml(htmlString);
                        //Enable Share PDF menu item
                        mPrintMenuItem.setEnabled(true);
                    }
                });
            }
        });
        thread.start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void launchPrintOfHtml(String htmlString) {
        // The WebView is never attached to a layout; it only renders the HTML so it can be
        // printed.
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any navigated URL itself instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The print job is created only after loading finishes, so the print adapter
                // renders the complete page.
                createWebPrintJob(view);
                mWebViewPrint = null;
            }
        });
        // The asset folder is the base URL, so relative references in the generated HTML resolve
        // to files in the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/HTML", "UTF-8", null);
        mWebViewPrint = webView;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createWebPrintJob(WebView webView) {
        String jobName = getString(R.string.share_to_print_job_name);

        // Get a print manager instance
        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        // This differs from Lollipop onwards
        PrintDocumentAdapter printAdapter;
        // From Lollipop, the adapter factory takes the job name; the no-argument form is the only
        // one available on KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter(jobName);
        } else {
            printAdapter = webView.createPrintDocumentAdapter();
        }

        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * Handles the plan build service's result broadcast: removes the progress dialog, unregisters
     * itself, then shows the plan or leaves the screen.
     */
    private class PlanBuildResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //hide tutorial
            removeProgressView();
            //unregister build plan receiver
            unregisterReceiver(planReceiver);
            // Cleared so onDestroy and the next build do not try to unregister it again.
            planReceiver = null;

            // The success extra defaults to false, so a broadcast without it counts as a failure
            // and the screen is popped.
            if (intent.getBooleanExtra(SQAPlanBuildService.SQA_PLAN_BUILD_SUCCESSFUL, false)) {
                initList();
            } else {
                popBack();
            }
        }
    }

    /**
     * Handles the email build service's result by unregistering itself and opening a share chooser
     * for the generated files.
     */
    private class EmailPlanBuildResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //unregister email plan receiver
            unregisterReceiver(emailPlanReceiver);
            emailPlanReceiver = null;

            //fire email intent
            ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(SQAPlanEmailBuildService.SQA_EMAIL_PLAN_BUILD_URI);
            // A missing URI list means nothing was produced, so no chooser is shown.
            if (uriList != null) {
                launchIntent(uriList);
            }
        }

    }

    private void launchIntent(ArrayList<Uri> uris) {
        // SEND_MULTIPLE with a list in EXTRA_STREAM lets the receiving app attach every generated
        // file.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_email_subject));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_email_body));
        intent.setType("text/html");
        // This flag marks the shared activity to be cleared from the task when the task is reset.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(intent, getString(R.string.share_email_intent_title)));
    }

    /**
     * Toggles the edit mode between showing or not the Done and Cancel
     * buttons, as well as setting this mode in the Adapter.
     */
    protected void changeEditLayoutVisibility() {
        View editBtnLayout = context.findViewById(R.id.editBtnLayout);
        ActionBar actionBar = context.getSupportActionBar();
        // The button row's visibility is the edit state: GONE means not editing. While editing,
        // the action bar is hidden, so Done and Cancel are the only controls.
        if (editBtnLayout.getVisibility() == View.GONE) {
            actionBar.hide();
            editBtnLayout.setVisibility(View.VISIBLE);
            listAdapter.setEditing(true);
        } else {
            actionBar.show();
            editBtnLayout.setVisibility(View.GONE);
            listAdapter.setEditing(false);
        }
    }

    @Override
    public void handleInput(View v) {
        switch (v.getId()) { // For the batch editing buttons
            case R.id.editBtnDone:
                onEditDoneBtnClick();
                break;
            case R.id.editBtnCancel:
                onEditCancelBtnClick();
                break;
            default:
                break;
        }
    }

    /**
     * User pressed Done button, save modifications in DB
     */
    private void onEditDoneBtnClick() {
        // Changes are saved before leaving edit mode.
        listAdapter.saveModifications();
        changeEditLayoutVisibility();
        gaTracking.myPlanScreenEditDonePressed();
    }

    /**
     * User pressed Cancel button, don't save modifications in DB
     */
    private void onEditCancelBtnClick() {
        // Leaves edit mode without calling saveModifications.
        changeEditLayoutVisibility();
        gaTracking.myPlanScreenEditCancelPressed();
    }

    @Override
    public void onDestroy() {
        //stop plan build intent service
        if (planServiceIntent != null) {
            getActivity().stopService(planServiceIntent);
        }

        //unregister plan build and email receivers if they are still registered
        unregisterReceiver(planReceiver);
        unregisterReceiver(emailPlanReceiver);
        super.onDestroy();
    }

    /**
     * Null-safe wrapper, so callers need not check whether a receiver is registered.
     */
    private void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    /**
     * Show tutorial that study plan is building
     */
    private void displayProgressView() {
        Tutorial tutorial = new Tutorial(getString(R.string.tutorial_my_plan_title), getString(R.string.tutorial_my_plan_message));
        // The progress dialog offers no next or previous step; combined with setCancelable(false)
        // below, the only way out is its cancel control or the build result.
        tutorial.hasNextOption = false;
        tutorial.hasPreviousOption = false;
        tutorial.hasProgressView = true;
        displayTutorial(tutorial, TUTORIAL_PLAN_BUILDING);
    }

    /**
     * Display a tutorial
     *
     * @param tutorial Tutorial object which contains text to display on tutorial
     * @param tag Fragment identifier
     */
    private void displayTutorial(Tutorial tutorial, String tag) {
        // Removes any existing progress dialog first, so repeated builds do not stack dialogs
        // under the same tag.
        removeProgressView();
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        TutorialDialogFragment tutorialFragment = TutorialDialogFragment.newInstance(this, tutorial);
        tutorialFragment.setCancelable(false);
        tutorialFragment.show(ft, tag);
    }

    /**
     * Hide tutorial fragment
     */
    private void removeProgressView() {
        try {
            // The removal is committed even when no dialog is found, as an empty transaction.
            FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
            Fragment existingFragment = context.getSupportFragmentManager().findFragmentByTag(TUTORIAL_PLAN_BUILDING);
            if(existingFragment != null) {
                ft.remove(existingFragment);
            }
            // Allowing state loss lets the dialog be removed when the build broadcast arrives
            // after the activity has saved its state.
            ft.commitAllowingStateLoss();
        } catch(IllegalStateException e) {
            Log.e(TAG, "Failed to hide tutorial", e);
        }
    }

    @Override
    public void onTutorialNextTapped(TutorialDialogFragment tutorialDialogFragment) {
        //not implemented
    }

    @Override
    public void onTutorialPreviousTapped(TutorialDialogFragment tutorialDialogFragment) {
        //not implemented
    }

    @Override
    public void onTutorialCancelTapped(TutorialDialogFragment tutorialDialogFragment) {
        // Swaps the dialog content for a cancelling message that still shows progress but no
        // cancel option; the dialog stays until PlanBuildResponseReceiver removes it.
        if (tutorialDialogFragment != null && tutorialDialogFragment.getDialog() != null) {
            Tutorial tutorial = new Tutorial(getString(R.string.tutorial_my_plan_cancel_title), getString(R.string.tutorial_my_plan_cancel_message));
            tutorial.hasNextOption = false;
            tutorial.hasPreviousOption = false;
            tutorial.hasProgressView = true;
            tutorial.hasProgressCancel = false;
            tutorialDialogFragment.setTutorial(tutorial);
        }
        // Runs even if the dialog is already gone.
        cancelBuild();
    }

    /**
     * Cancel plan build and stop the email build intent service
     */
    private void cancelBuild() {
        // Cancels through the plan loaded in generateStudyPlan; the plan build service itself is
        // not stopped here.
        studyPlan.cancelBuild();

        //stop email service
        if (emailServiceIntent != null) {
            getActivity().stopService(emailServiceIntent);
        }
    }
}
