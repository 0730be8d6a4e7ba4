/*
 * Shows a list of study-guide links under a styled action bar title. On creation it builds the
 * presenter around a web-view launcher, styles the action bar, builds the entries with
 * StudyGuideListGenerator and binds them to the list through ResourcesAdapter. Tapping a row does
 * not open anything itself; it publishes a ResourceSelected event carrying that row's Resource on
 * the message bus. The presenter's onStart and onPause calls follow the activity's onStart and
 * onStop.
 */
package com.solvito.android.sqastudyplanner.Activities.studyguide;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvito.android.sqastudyplanner.Adapters.ResourcesAdapter;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.SQATextStyleGenerator;
import com.solvito.android.sqastudyplanner.mvc.ResourcesWebViewLauncher;

import messagebus.SQAMessageBus;
import messagebus.events.ResourceSelected;

import mvp.presenters.ResourcesPage;
import mvp.presenters.ResourcesPresenter;

public class StudyGuideActivity extends ActionBarActivity {

    private ResourcesPresenter resourcesPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_study_guide);
        // Created in onCreate so the presenter exists before onStart, which runs after onCreate,
        // calls into it.
        resourcesPresenter = new ResourcesPage(new ResourcesWebViewLauncher(StudyGuideActivity.this));

        SQATextStyleGenerator styleGenerator = new SQATextStyleGenerator(StudyGuideActivity.this);
        setActionBarStyle(styleGenerator);

        // The layout must hold a ListView with the platform list id; otherwise findViewById
        // returns null and setAdapter below throws.
        ListView listView = (ListView)findViewById(android.R.id.list);

        StudyGuideListGenerator listGenerator = new StudyGuideListGenerator(new SQATextStyleGenerator(StudyGuideActivity.this), new AndroidStringDecoder(StudyGuideActivity.this));
        // Declared final so the click listener can read the Resource at the tapped position from
        // it.
        final ResourcesAdapter adapter = new ResourcesAdapter(StudyGuideActivity.this, listGenerator.generate());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SQAMessageBus.getMessageBus().publish(new ResourceSelected(adapter.getItem(position)), ResourceSelected.class);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        resourcesPresenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        resourcesPresenter.onPause();
    }

    protected void setActionBarStyle(SQATextStyleGenerator styleGenerator) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(null);
        actionBar.setTitle(generateActionBarTitle(styleGenerator));
        actionBar.setLogo(new ColorDrawable(android.R.color.transparent));
        actionBar.setDisplayUseLogoEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The Up arrow enabled in setActionBarStyle arrives as android.R.id.home; it closes
            // this screen and reports the event as handled.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected CharSequence generateActionBarTitle(SQATextStyleGenerator styleGenerator) {
        // Passes the normal and bold typeface styles in the same order as the two title fragments
        // they pair with.
        return styleGenerator.generateTwoTypefaceCharSequence(Typeface.NORMAL, Typeface.BOLD, "SQA ", "Study Guides");
    }
}
