/*
 * Runs a paged setup flow in a ViewPager, with one cached page each for subjects, priorities and
 * availability, and moves through it by arrows, swipes, the options menu and an edit bar. The
 * current page index is held in fragmentSelected. It is read from the arguments, saved state or
 * shared preferences, and written back to preferences on pause. Saved subject and study block
 * counts decide which pages and whether the right arrow are enabled. Arrow moves and rejected
 * swipes both go through moveViewPager, which skips a shut Priorities page, pops the back stack
 * before the first page and opens the plan screen past the last. onResume must build the pager
 * before anything that reads its current item.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.Activities.StudyBlockEditActivity;
import com.solvito.android.sqastudyplanner.Activities.SubjectEditActivity;
import com.solvito.android.sqastudyplanner.Adapters.DataAdapter;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.StudyBlock;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.Model.Tutorial;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.SubjectImporter.SubjectImporter;
import com.solvito.android.sqastudyplanner.Utils.SQATextStyleGenerator;
import com.solvito.android.sqastudyplanner.Views.PromptToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipView;

import org.json.JSONArray;
import org.json.JSONException;

public class BreadcrumbFragment extends SQAFragment implements IDisplayToolTips, IImport {

    /**
     * Key for the page index in both the arguments and the saved state bundles; the shared
     * preferences use a separate string resource as their key.
     */
    private static final String ARG_FRAGMENT_SELECTED = "fragmentSelected";
    private ViewPager pager;
    private MyPagerAdapter viewPagerAdapter;
    /**
     * -1 means no page chosen yet, so initPager falls back to the stored preference. Otherwise it
     * is the index of the last page that onPageSelected accepted.
     */
    private int fragmentSelected = -1;
    private ActionBar actionBar;
    private View editBtnLayout;
    /**
     * The one prompt tooltip on screen, or null when none is shown; hidePrompt removes it before a
     * new one is made.
     */
    private ToolTipView promptTooltipView;

    public BreadcrumbFragment() {
        // The fragment object survives activity re-creation, so its view-bound fields are fetched
        // again in onCreateView and onResume.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * Opens the flow on a given page index; -1 lets the stored preference decide.
     */
    public static BreadcrumbFragment newInstance(int fragmentSelected) {
        BreadcrumbFragment fragment = new BreadcrumbFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FRAGMENT_SELECTED, fragmentSelected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing argument leaves the -1 sentinel in place.
            fragmentSelected = getArguments().getInt(ARG_FRAGMENT_SELECTED, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Saved state, when present, overrides the page index taken from the arguments in
        // onCreate.
        if (savedInstanceState != null) {
            fragmentSelected = savedInstanceState.getInt(ARG_FRAGMENT_SELECTED, -1);
        }
        View view = inflater.inflate(R.layout.fragment_breadcrumb, container, false);
        // Fetched again with each view, because the retained instance outlives a re-created activity.
        context = (ActionBarActivity) getActivity();
        actionBar = context.getSupportActionBar();
        editBtnLayout = view.findViewById(R.id.editBtnLayout);

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            fragmentSelected = savedInstanceState.getInt(ARG_FRAGMENT_SELECTED, -1);
        }
    }

    @Override
    public void onResume() {
        // Order matters: initPager sets pager and viewPagerAdapter, which enableDisableFragments,
        // updateBreadcrumb and setActionBarStyle all read. leaveEditMode then brings back the
        // action bar if the edit bar was left open.
        super.onResume();
        // The edit bar is looked up in the activity here, replacing the reference that
        // onCreateView took from this fragment's own view.
        editBtnLayout = getActivity().findViewById(R.id.editBtnLayout);
        initPager();
        enableDisableFragments();
        updateBreadcrumb();
        setActionBarStyle();
        leaveEditMode();
    }

    @Override
    public void onPause() {
        super.onPause();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_FRAGMENT_SELECTED, fragmentSelected);
        onSaveInstanceState(bundle);
        // The preference is what getPreviousSelectedFragment reads when the flow is next opened
        // with no page index.
        saveCurrentFragmentToSharedPrefs();
        leaveEditMode();
        // Hides the tutorial keyed by this constant so it does not stay over the next screen.
        hideTutorial(SubjectFragment.TUTORIAL_MY_SUBJECTS_IMPORT);
    }

    /**
     * Ends edit mode with no cancel or commit sent to the page. It only restores the action bar
     * and hides the Cancel/Done bar.
     */
    private void leaveEditMode() {
        actionBar.show();
        editBtnLayout.setVisibility(View.GONE);
    }

    private void saveCurrentFragmentToSharedPrefs() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(getString(R.string.current_breadcrumb_fragment), fragmentSelected);
        // commit writes synchronously, so the value is on disk before onPause returns.
        editor.commit();
    }

    private void initPager() {
        // Looked up on every resume: a re-created activity gives the retained fragment a new view.
        pager = (ViewPager) context.findViewById(R.id.pager);

        // Each resume builds a new adapter over the child fragment manager. Pages that manager
        // already holds are picked up again through instantiateItem.
        viewPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(viewPagerAdapter);

        if (fragmentSelected == -1) {
            // The stored preference defaults to 0, the first page, when nothing was saved before.
            fragmentSelected = getPreviousSelectedFragment();
        }
        pager.setCurrentItem(fragmentSelected);

        // The listener is set after setCurrentItem above.
        pager.setOnPageChangeListener(new PagerPageChangeListener(this, viewPagerAdapter));
    }

    private int getPreviousSelectedFragment() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Returns 0 when no page was ever stored.
        return sharedPref.getInt(getString(R.string.current_breadcrumb_fragment), 0);
    }

    @Override
    public void handleInput(View v) {
        // Entry point for clicks the host passes on; ids other than the two arrows and the edit
        // bar buttons are ignored.
        switch(v.getId()){
            case R.id.myViewPagerArrowLeft:
            case R.id.myViewPagerArrowRight:
                handleArrowClick(v);
                break;
            case R.id.editBtnCancel:
                onEditCancelBtnClick();
                break;
            case R.id.editBtnDone:
                onEditDoneBtnClick();
                break;
        }
    }

    /**
     * Analytics are sent before moveViewPager because the handlers read the page the user is
     * leaving. Every arrow press also closes edit mode.
     */
    private void handleArrowClick(View v){
        switch(v.getId()) {
            case R.id.myViewPagerArrowLeft:
                handleBreadcrumbBackClick();
                moveViewPager(-1);
                break;
            case R.id.myViewPagerArrowRight:
                handleBreadcrumbNextClick();
                moveViewPager(1);
                break;
        }

        leaveEditMode();
    }

    private void enableDisableRightArrow(boolean enabled){
        getActivity().findViewById(R.id.myViewPagerArrowRight).setEnabled(enabled);
    }

    /**
     * Example: with Priorities shut, pressing right on the page before it skips to Availability if
     * that page is enabled, and stays put if not. Pressing left from the page after Priorities
     * skips to the page before it. An index of -1 leaves the flow through the back stack, and an
     * index past the last page opens MyPlanFragment.
     */
    private void moveViewPager(int positionOffset) {
        int oldIndex = pager.getCurrentItem();
        int newIndex = oldIndex + positionOffset;
        if (newIndex == MyFragmentType.Priorities.getValue() && !viewPagerAdapter.getItem(newIndex).isEnabled) {
            if (positionOffset < 0) {
                newIndex--;
            } else if (viewPagerAdapter.getItem(MyFragmentType.Availability.getValue()).isEnabled) {
                newIndex++;
            } else {
                newIndex = oldIndex;
            }
        }
        if (newIndex >= 0 && newIndex < pager.getAdapter().getCount()) {
            pager.setCurrentItem(newIndex, true);
        } else if (newIndex == -1) {
            gaTracking.mySubjectsBackToHomePressed();
            context.getSupportFragmentManager().popBackStackImmediate();
        } else {
            gaTracking.availabilityScreenNextToPlanPressed();
            Fragment newFragment = MyPlanFragment.newInstance();
            String tag = "MyPlanFragment";
            newFragmentTransaction(newFragment, tag);
        }
    }

    /**
     * Only Priorities and Availability log a back event here; leaving from the first page is
     * logged in moveViewPager when the index reaches -1.
     */
    private void handleBreadcrumbBackClick() {
        MyFragmentType currentType = MyFragmentType.values()[pager.getCurrentItem()];
        switch(currentType){
            case Priorities:
                gaTracking.prioritiesScreenBackToSubjectsPressed();
                break;
            case Availability:
                gaTracking.availabilityScreenBackToPrioritiesPressed();
                break;

        }
    }

    /**
     * Going next from Availability is not logged here; moveViewPager logs it when the index runs
     * past the last page.
     */
    private void handleBreadcrumbNextClick() {
        MyFragmentType currentType = MyFragmentType.values()[pager.getCurrentItem()];
        switch(currentType){
            case Priorities:
                gaTracking.prioritiesScreenNextToAvailabilityPressed();
                break;
            case Subject:
                gaTracking.mySubjectsNextToPrioritiesPressed();
                break;
        }
    }

    private void newFragmentTransaction(Fragment newFragment, String fragmentTag){
        FragmentManager fragmentManager = context.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.replace(R.id.container, newFragment, fragmentTag);
        // The flag value 1 pops inclusively, removing the first back stack entry and every entry
        // above it before the plan screen's entry is added.
        fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), 1);
        transaction.addToBackStack(fragmentTag);
        // Commit the transaction
        transaction.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items the host or other fragments put in the menu, so only the breadcrumb menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.breadcrumb_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem addItem = menu.findItem(R.id.breadcrumb_action_add);
        MenuItem editItem = menu.findItem(R.id.breadcrumb_action_edit);
        MenuItem importItem = menu.findItem(R.id.breadcrumb_action_import);

        // Per page: Priorities hides add, edit and import. Availability shows add and hides
        // import. Subject shows add, and shows import only when the exam app is installed at a
        // matching version. Edit is left as inflated on the last two pages.
        MyFragmentType type = MyFragmentType.values()[pager.getCurrentItem()];

        switch (type) {
            case Priorities:
                addItem.setVisible(false);
                editItem.setVisible(false);
                importItem.setVisible(false);
                break;
            case Availability:
                addItem.setVisible(true);
                importItem.setVisible(false);
                break;
            case Subject:
                if (SubjectImporter.packageIsInstalled(context, SubjectImporter.MY_EXAMS_PACKAGE) &&
                    SubjectImporter.packageIsOfCorrectVersionNumber(context, SubjectImporter.MY_EXAMS_PACKAGE)){
                    importItem.setVisible(true);
                } else {
                    importItem.setVisible(false);
                }
                addItem.setVisible(true);
                break;
        }

        MyFragment currentFragment = viewPagerAdapter.getItem(pager.getCurrentItem());
        // The current page gets the final say and may change these items again.
        currentFragment.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MyFragment currentFragment;
        switch (item.getItemId()) {
            case android.R.id.home:
                fireBackBtnEvent();
                // The up button leaves the whole flow by popping the back stack.
                context.getSupportFragmentManager().popBackStackImmediate();
                return true;
            case R.id.breadcrumb_action_edit:
                changeEditLayoutVisibility();
                currentFragment = viewPagerAdapter.getItem(pager.getCurrentItem());
                currentFragment.onEditBtnClick();
                return true;
            case R.id.breadcrumb_action_add:
                Class c = null;
                // Maps the current page to the entity it creates: Subject on the subjects page,
                // StudyBlock on the availability page.
                if(viewPagerAdapter.getItem(pager.getCurrentItem()) instanceof SubjectFragment){
                    c = Subject.class;
                } else if(viewPagerAdapter.getItem(pager.getCurrentItem()) instanceof AvailabilityFragment) {
                    c = StudyBlock.class;
                }
                addNewEntity(c);
                return true;
            case R.id.breadcrumb_action_import:
                gaTracking.mySubjectsImportPressed();
                MyFragment fragment = viewPagerAdapter.getItem(pager.getCurrentItem());
                // This case has no return, so the item also goes on to the current page's
                // onOptionsItemSelected below.
                fragment.onImportClicked();
        }

        // Items not handled above are passed to the current page.
        currentFragment = viewPagerAdapter.getItem(pager.getCurrentItem());
        return currentFragment.onOptionsItemSelected(item);
    }

    @Override
    public void importSubjects(){
        // Implicit intent for the exam app's export screen. The request code is matched in
        // onActivityResult.
        Intent importIntent = new Intent(SubjectImporter.EXPORT_ACTIVITY_INTENT);
        startActivityForResult(importIntent, SubjectImporter.IMPORT_REQUEST);
    }

    private void fireBackBtnEvent() {

        // The up button logs a page-specific event; any page other than Priorities and
        // Availability logs the subjects-to-home event.
        MyFragmentType type = MyFragmentType.values()[pager.getCurrentItem()];
        switch (type){
            case Priorities:
                gaTracking.prioritiesScreenMenuPressed();
                break;
            case Availability:
                gaTracking.availabilityScreenMenuPressed();
                break;
            default:
                gaTracking.mySubjectsBackToHomePressed();
        }

    }

    /**
     * The action bar is fetched again because the retained fragment may now sit in a new activity.
     * The current page is handed the same bar.
     */
    public void setActionBarStyle() {
        actionBar = context.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title is cleared before the styled one is set.
        actionBar.setTitle(null);
        actionBar.setTitle(generateActionBarTitle(pager.getCurrentItem()));
        actionBar.setLogo(new ColorDrawable(android.R.color.transparent));
        actionBar.setDisplayUseLogoEnabled(true);
        viewPagerAdapter.getItem(pager.getCurrentItem()).setActionBar(actionBar);
    }

    /**
     * Builds a two-part title with a normal "My" and a bold page name, e.g. the priorities page
     * gives My + Priorities. Unknown types fall back to Subjects.
     */
    private CharSequence generateActionBarTitle(int currentItem) {
        String firstText = "My";
        String secondText;
        SQATextStyleGenerator textStyleGenerator = new SQATextStyleGenerator(getActivity());

        MyFragmentType type = MyFragmentType.values()[currentItem];

        switch (type) {
            case Priorities:
                secondText = "Priorities";
                break;
            case Subject:
                secondText = "Subjects";
                break;
            case Availability:
                secondText = "Availability";
                break;
            default:
                secondText = "Subjects";
        }
        return textStyleGenerator.generateTwoTypefaceCharSequence(Typeface.NORMAL, Typeface.BOLD, firstText, secondText);
    }

    /**
     * Recomputes which pages can be reached from saved data. No subjects shuts Priorities and
     * Availability and the right arrow. One subject opens Availability only, so the right arrow
     * skips Priorities. Two or more open both. On Availability, the right arrow needs at least one
     * study block and one subject.
     */
    public void enableDisableFragments(){
        int noOfSubjects = EntityLoader.getInstance().getSubjects().size();
        MyFragmentType type = MyFragmentType.values()[pager.getCurrentItem()];

        switch(type){
            case Subject:
                if (noOfSubjects > 0) {
                    viewPagerAdapter.getItem(MyFragmentType.Availability.getValue()).isEnabled = true;
                    enableDisableRightArrow(true);
                    if(noOfSubjects > 1){
                        viewPagerAdapter.getItem(MyFragmentType.Priorities.getValue()).isEnabled = true;
                    } else {
                        viewPagerAdapter.getItem(MyFragmentType.Priorities.getValue()).isEnabled = false;
                    }
                } else {
                    viewPagerAdapter.getItem(MyFragmentType.Priorities.getValue()).isEnabled = false;
                    viewPagerAdapter.getItem(MyFragmentType.Availability.getValue()).isEnabled = false;
                    enableDisableRightArrow(false);
                }
                break;
            case Priorities:
                // Priorities only moves right while at least one subject exists.
                enableDisableRightArrow(noOfSubjects > 0 );
                break;
            case Availability:
                if(noOfSubjects > 1){
                    viewPagerAdapter.getItem(MyFragmentType.Priorities.getValue()).isEnabled = true;
                } else {
                    viewPagerAdapter.getItem(MyFragmentType.Priorities.getValue()).isEnabled = false;
                }
                enableDisableRightArrow(EntityLoader.getInstance().getStudyBlockList().size() > 0 && noOfSubjects > 0);
                break;
        }
    }

    private void updateBreadcrumb(){
        // Exactly one breadcrumb view is enabled, the one matching the current page; the other two
        // are disabled.
        getActivity().findViewById(R.id.subjectsBreadcrumb).setEnabled(pager.getCurrentItem() == MyFragmentType.Subject.getValue());
        getActivity().findViewById(R.id.prioritiesBreadcrumb).setEnabled(pager.getCurrentItem() == MyFragmentType.Priorities.getValue() );
        getActivity().findViewById(R.id.availabilityBreadcrumb).setEnabled(pager.getCurrentItem() == MyFragmentType.Availability.getValue());
    }


    /**
     * Keeps one instance of each page type so the same object is returned for a position.
     * Position-to-type mapping uses MyFragmentType.values(), and any type without its own case is
     * served by the subject page.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        SubjectFragment subjectFragment;
        PrioritiesFragment prioritiesFragment;
        AvailabilityFragment availabilityFragment;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public MyFragment getItem(int pos) {
            MyFragment fragment = null;
            MyFragmentType type = MyFragmentType.values()[pos];

            switch(type){
                case Priorities:
                    if (prioritiesFragment == null) {
                        prioritiesFragment = PrioritiesFragment.newInstance();
                    }
                    fragment = prioritiesFragment;
                    break;
                case Availability:
                    if (availabilityFragment == null) {
                        // The availability and subject pages get this fragment as their host; the
                        // priorities page does not.
                        availabilityFragment = AvailabilityFragment.newInstance(BreadcrumbFragment.this);
                    }
                    fragment = availabilityFragment;
                    break;
                default:
                    if (subjectFragment == null) {
                        subjectFragment = SubjectFragment.newInstance(BreadcrumbFragment.this);
                    }
                    fragment = subjectFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is re-created the pager brings back its pages without getItem;
            // they are kept here, so getItem returns the pages shown.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof SubjectFragment) {
                subjectFragment = (SubjectFragment) fragment;
            } else if (fragment instanceof PrioritiesFragment) {
                prioritiesFragment = (PrioritiesFragment) fragment;
            } else if (fragment instanceof AvailabilityFragment) {
                availabilityFragment = (AvailabilityFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return MyFragmentType.values().length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, which is how
            // onActivityResult refreshes the lists after an add or edit screen closes.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Written as an inner class, it reads the outer pager, fragmentSelected and moveViewPager
     * directly, besides the parent and adapter it keeps.
     */
    private class PagerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private BreadcrumbFragment parentFragment;
        private MyPagerAdapter pagerAdapter;

        public PagerPageChangeListener(BreadcrumbFragment parentFragment, MyPagerAdapter pagerAdapter) {
            this.parentFragment = parentFragment;
            this.pagerAdapter = pagerAdapter;
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            // A swipe keeps shut the pages that the arrows keep shut: it goes back to the page it
            // left, then on as the arrow would, past a shut Priorities page.
            boolean shutPriorities = i == MyFragmentType.Priorities.getValue() && !pagerAdapter.getItem(i).isEnabled;
            if (shutPriorities || (i > fragmentSelected && !getActivity().findViewById(R.id.myViewPagerArrowRight).isEnabled())) {
                // Example: a swipe from the page before a shut Priorities gives an offset of +1.
                // The pager returns to that page, then moveViewPager(1) goes on to Availability or
                // stays put.
                int offset = i - fragmentSelected;
                // This call fires onPageSelected again with the old index, which passes the check
                // and refreshes the bars for that page.
                pager.setCurrentItem(fragmentSelected);
                if (shutPriorities) {
                    moveViewPager(offset);
                }
                return;
            }
            // Only an accepted page is recorded, so fragmentSelected stays the page to fall back
            // to on the next rejected swipe.
            fragmentSelected = i;
            //reset the action bar.
            setActionBarStyle();
            // Rebuilds the menu so onPrepareOptionsMenu applies the new page's item visibility.
            parentFragment.getActivity().supportInvalidateOptionsMenu();
            enableDisableFragments();
            parentFragment.updateBreadcrumb();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DataAdapter.REFRESH_DATA_REQUEST_CODE) {
            // Sent after the subject or study block edit screen closes, whatever its result; it
            // rebuilds the pages with the new data.
            viewPagerAdapter.notifyDataSetChanged();
        } else if (requestCode == SubjectImporter.IMPORT_REQUEST) {
            // The import result is read whether the export screen finished or was cancelled;
            // importSubjects(Intent) returns at once without the data.
            importSubjects(data);
        }
    }

    /**
     * Reads the "exams" string extra as a JSON array and hands it to SubjectImporter to save. A
     * null intent, a missing extra or text that fails to parse imports nothing, and parse errors
     * only print a stack trace.
     */
    public void importSubjects(Intent data) {
        if (data != null && data.hasExtra("exams")) {
            try {
                JSONArray exams = new JSONArray(data.getStringExtra("exams"));
                SubjectImporter importer = new SubjectImporter();
                importer.importAndSaveToPlan(exams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subject opens the subject editor and StudyBlock the study block editor, each logged first.
     * Any other class starts no activity.
     */
    private void addNewEntity(Class newEntityClass) {
        Intent intent = null;

        if (newEntityClass.equals(Subject.class)) {
            intent = new Intent(getActivity(), SubjectEditActivity.class);
            gaTracking.mySubjectsAddSubjectPressed();
        } else if (newEntityClass.equals(StudyBlock.class)){
            intent = new Intent(getActivity(), StudyBlockEditActivity.class);
            gaTracking.availabilityScreenAddBlockPressed();
        }

        if (intent != null) {
            // The shared request code sends the result back to onActivityResult, which rebuilds
            // the pages.
            startActivityForResult(intent, DataAdapter.REFRESH_DATA_REQUEST_CODE);
        }
    }

    private void onEditCancelBtnClick(){
        changeEditLayoutVisibility();
        // Closes the edit bar before the page drops its edits. Pages are then enabled again, since
        // the edit may have changed the subject count.
        viewPagerAdapter.getItem(pager.getCurrentItem()).cancelEdit();
        enableDisableFragments();
    }

    private void onEditDoneBtnClick(){
        changeEditLayoutVisibility();
        // After the page commits its edits, enableDisableFragments runs with the updated subject
        // and study block counts.
        viewPagerAdapter.getItem(pager.getCurrentItem()).commitEdit();
        enableDisableFragments();
    }

    /**
     * Toggles edit mode: hides the action bar and shows the Cancel/Done bar, or restores both
     * through leaveEditMode.
     */
    protected void changeEditLayoutVisibility(){
        if(editBtnLayout.getVisibility() == View.GONE){
            actionBar.hide();
            editBtnLayout.setVisibility(View.VISIBLE);
        } else {
            leaveEditMode();
        }
    }

    @Override
    public void onDisplayToolTips(String toolTipType, Tutorial tutorial) {
        // Only the congratulations type is shown, anchored at the right arrow; any other type is
        // ignored.
        if(toolTipType.equals(IDisplayToolTips.TOOLTIP_CONGRATULATIONS)){
            showPrompt(getView().findViewById(R.id.myViewPagerArrowRight), tutorial);
        }
    }

    private void showPrompt(View promptOriginView, Tutorial tutorial) {
        PromptToolTipRelativeLayout toolTipRelativeLayout = (PromptToolTipRelativeLayout) getView().findViewById(R.id.AvailabilityTooltipUpPromptRelativeLayout);
        // This call must come first, since it sets the promptTooltipView that the lookups below
        // search.
        showPromptTooltipForLayout(toolTipRelativeLayout, promptOriginView);

        TextView promptTitle = (TextView) promptTooltipView.findViewById(R.id.tutorial_title);
        promptTitle.setText(tutorial.getTitle());

        TextView promptMessage = (TextView) promptTooltipView.findViewById(R.id.tutorial_message);
        promptMessage.setText(tutorial.getMessage());

        ImageButton promptNext = (ImageButton) promptTooltipView.findViewById(R.id.tutorialNextIconButton);
        // Next and previous buttons appear only when the tutorial offers those steps.
        promptNext.setVisibility(tutorial.hasNextOption ? View.VISIBLE : View.GONE);

        ImageButton promptPrev = (ImageButton) promptTooltipView.findViewById(R.id.tutorialPreviousIconButton);
        promptPrev.setVisibility(tutorial.hasPreviousOption ? View.VISIBLE : View.GONE);
    }

    private void showPromptTooltipForLayout(PromptToolTipRelativeLayout toolTipRelativeLayout, View promptOriginView) {
        // Removes any earlier tooltip first so at most one is on screen.
        hidePrompt();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.fragment_tutorial, null);

        ToolTip toolTip = new ToolTip()
                .withContentView(contentView)
                .withColor(getResources().getColor(R.color.tutorial_bg))
                .withoutShadow()
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);


        promptTooltipView = toolTipRelativeLayout.showToolTipForView(toolTip, promptOriginView);
        // Shows the overlay behind the tooltip; tapping it dismisses the prompt.
        setPromptVisibility(true);
    }

    /**
     * With no tooltip shown this only hides the overlay.
     */
    private void hidePrompt() {
        setPromptVisibility(false);
        if (promptTooltipView != null) {
            promptTooltipView.remove();
            promptTooltipView = null;
        }

    }

    private void setPromptVisibility(Boolean shouldDisplay) {
        LinearLayout promptOverlay = (LinearLayout) getView().findViewById(R.id.AvailabilityPromptOverlay);
        promptOverlay.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
        // A fresh listener is set each time, including when hiding; a tap on the overlay always
        // calls hidePrompt.
        promptOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePrompt();
            }
        });
    }
}
