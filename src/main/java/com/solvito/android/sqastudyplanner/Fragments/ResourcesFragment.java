/*
 * Shows a fixed list of three resources and acts on a tap according to which entry it is. Each new
 * view runs initList, which rebuilds the entries through generateResources and attaches an adapter
 * and a click listener. onStart caches the host activity, creates and starts a ResourcesPage
 * presenter around a ResourcesWebViewLauncher, and styles the action bar. onStop pauses that
 * presenter. A tap opens the MY_EXAMS_PACKAGE app or its store page, publishes a ResourceSelected
 * event, or starts StudyGuideActivity, and the home button pops the back stack.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvito.android.sqastudyplanner.Activities.studyguide.StudyGuideActivity;
import com.solvito.android.sqastudyplanner.Adapters.ResourcesAdapter;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.SQATextStyleGenerator;
import com.solvito.android.sqastudyplanner.mvc.ResourcesWebViewLauncher;

import java.util.ArrayList;

import messagebus.SQAMessageBus;
import messagebus.events.Resource;
import messagebus.events.ResourceSelected;

import mvp.presenters.ResourcesPage;
import mvp.presenters.ResourcesPresenter;

public class ResourcesFragment extends SQAFragment {

    private ResourcesPresenter resourcesPresenter;

    private ActionBarActivity context;

    /**
     * Used both to test whether the app is installed and to get its launch intent. The store URL
     * in generateResources names the same package, so the two must change together.
     */
    private final String MY_EXAMS_PACKAGE = "com.loc8solutions.sqa.myexams";

    private ArrayList<Resource> resources;

    /**
     * A retained instance keeps its fields across configuration changes, but onCreateView still
     * runs for each new view. The options menu flag lets onOptionsItemSelected receive the home
     * press, and the base class sends the label when the screen resumes.
     */
    public ResourcesFragment() {
        setRetainInstance(true);
        setHasOptionsMenu(true);
        setScreenTrackingLabel("Resources Screen");
    }

    public static ResourcesFragment newInstance() {
        return new ResourcesFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The host must be an ActionBarActivity or this cast throws. The cached value serves
        // setActionBarStyle and the study guide intent.
        context = (ActionBarActivity) getActivity();

        // A new presenter is built on every start. onStop calls it, which relies on onStart
        // always running before onStop.
        resourcesPresenter = new ResourcesPage(new ResourcesWebViewLauncher(getActivity()));
        resourcesPresenter.onStart();

        setActionBarStyle();
    }

    @Override
    public void handleInput(View v) {}

    @Override
    public void onStop() {
        super.onStop();
        resourcesPresenter.onPause();

    }

    /**
     * A null list, as when the layout has no resourcesListView, leaves the screen without entries
     * or click handling.
     */
    private void initList(ListView list) {
        if(list != null) {
            generateResources();

            final ResourcesAdapter adapter = new ResourcesAdapter(getActivity(), resources);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Resource res = adapter.getItem(position);
                    // The entry's drawable id serves as its identity, so changing an icon in
                    // generateResources needs the matching case changed too. An entry whose image
                    // matches no case does nothing on tap.
                    switch(res.imageRes) {
                        case R.drawable.btn_myexams_app: {
                            gaTracking.resourcesScreenMyExamAppPressed();
                            if(appIsInstalled()) {
                                Intent app = getActivity().getPackageManager().getLaunchIntentForPackage(MY_EXAMS_PACKAGE);
                                startActivity(app);
                            } else {
                                // When the app is absent, res.url is opened instead. For this
                                // entry it is a market: URI, so a store app can offer the install.
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse(res.url));
                                startActivity(marketIntent);
                            }
                            break;
                        }
                        case R.drawable.btn_mysqa: {
                            gaTracking.resourcesScreenMySQAAppPressed();
                            // This entry starts nothing itself. It hands the whole Resource to the
                            // message bus under the ResourceSelected type, so what happens next
                            // depends on that event's subscribers.
                            SQAMessageBus.getMessageBus().publish(new ResourceSelected(res), ResourceSelected.class);
                            break;
                        }
                        case R.drawable.btn_study_guides: {
                            gaTracking.resourcesScreenStudyGuidesPressed();
                            startActivity(new Intent(context, StudyGuideActivity.class));
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that isn't installed. Reaching
     * the next line proves the install, and the caught exception leaves the result false. The 0
     * flag asks for no extra metadata.
     */
    private boolean appIsInstalled() {
        boolean installed = false;
        try {
            getActivity().getPackageManager().getApplicationInfo(MY_EXAMS_PACKAGE, 0);
            installed = true;
        } catch(PackageManager.NameNotFoundException e) {}
        return installed;
    }

    /**
     * The order of the adds is the order shown in the list.
     */
    private void generateResources() {
        SQATextStyleGenerator textStyleGenerator = new SQATextStyleGenerator(getActivity());
        // A new list on each call, so a recreated view never shows the entries twice.
        resources = new ArrayList<Resource>();
        resources.add(new Resource(R.drawable.btn_myexams_app,
                textStyleGenerator.generateTwoTypefaceCharSequence(Typeface.NORMAL, Typeface.BOLD, "My", "Exams App"),
                getString(R.string.resource_myexams_desc),
                "market://details?id=com.loc8solutions.sqa.myexams"));
        resources.add(new Resource(R.drawable.btn_mysqa,
                textStyleGenerator.generateTwoTypefaceCharSequence(Typeface.NORMAL, Typeface.BOLD, "My", "SQA"),
                getString(R.string.resource_mysqa_desc),
                "http://www.mysqa.info/"));
        resources.add(new Resource(R.drawable.btn_study_guides,
                textStyleGenerator.generateOneStyleCharSequence(1, "Study Guides"),
                getString(R.string.resource_study_guides_desc),
                "http://www.sqa.org.uk/sqa/68860.2543.html"));
    }

    private void setActionBarStyle() {
        if(context != null) {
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
        return textStyleGenerator.generateTwoTypefaceCharSequence(Typeface.NORMAL, Typeface.BOLD, "SQA ", "Resources");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_resources, container, false);

        initList((ListView)rootView.findViewById(R.id.resourcesListView));

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch(item.getItemId()) {
            case android.R.id.home: {
                // popBackStackImmediate pops synchronously, so this screen is gone before the
                // method returns. Any other item goes to the Fragment default, which returns false
                // since neither base class overrides it.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                handled = true;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }
}
