/*
 * Hosts the app's main screen. On first creation it adds the main fragment to the container. Then,
 * if a screen name was saved in shared preferences or the launch intent came from a study-plan
 * notification, it puts the matching fragment on top with a back-stack entry. Button clicks
 * declared in layouts arrive at onFragmentButtonClick and go to the fragment whose tag equals the
 * button's tag. An analytics tracker is created on each resume and stopped on each pause.
 */
package com.solvito.android.sqastudyplanner.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.solvito.android.sqastudyplanner.Analytics.StudyPlannerTracker;
import com.solvito.android.sqastudyplanner.Fragments.BreadcrumbFragment;
import com.solvito.android.sqastudyplanner.Fragments.MainFragment;
import com.solvito.android.sqastudyplanner.Fragments.MyPlanFragment;
import com.solvito.android.sqastudyplanner.Fragments.ResourcesFragment;
import com.solvito.android.sqastudyplanner.Fragments.SQAFragment;
import com.solvito.android.sqastudyplanner.Fragments.StatisticsFragment;
import com.solvito.android.sqastudyplanner.Notifications.SQAStudyPlanNotification;
import com.solvito.android.sqastudyplanner.R;

public class MainActivity extends ActionBarActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
        getSupportActionBar().setIcon(R.drawable.icon_sqa);

		// Runs only on first creation. After a restore the fragment manager brings back its own
		// fragments, and adding them again would stack duplicates.
		if (savedInstanceState == null) {

			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new MainFragment(), "MainFragment")
					.commit();

            // Return to previous, or reload, last screen used
            String previousFragment = getPreviousFragment();
            
            if(previousFragment != "" || getIntent().getBooleanExtra(SQAStudyPlanNotification.EXTRA_OPEN_ON_MY_PLAN, false))
            {
                FragmentManager fm = getSupportFragmentManager();
                SQAFragment frag = null;
                // Was this activity launched from a notification?
                if(getIntent().getBooleanExtra(SQAStudyPlanNotification.EXTRA_OPEN_ON_MY_PLAN, false))
                {
            		frag = MyPlanFragment.newInstance();
            		previousFragment = "MyPlanFragment";

            		// gaTracking is otherwise first assigned in onResume, which runs after
            		// onCreate, so it is created here before the notification launch is logged.
            		setupTracking();
            		gaTracking.notificationUsedToAccessApp();
                }
                else if(previousFragment.equals("BreadcrumbFragment"))
                {
                	frag = BreadcrumbFragment.newInstance(-1);
                }
                else if(previousFragment.equals("MyPlanFragment"))
                {
                	frag = MyPlanFragment.newInstance();
                }
                else if(previousFragment.equals("StatisticsFragment"))
                {
                	frag = StatisticsFragment.newInstance();
                }
                else if(previousFragment.equals("ResourcesFragment"))
                {
                	frag = ResourcesFragment.newInstance();                	
                }
                // frag stays null when the saved name matches none of the names checked above, and
                // the main fragment is then left showing.
                if(frag != null)
                {
                	// The saved name doubles as the fragment tag, which onFragmentButtonClick
                	// looks up. The back-stack entry lets Back return to the main fragment.
                	fm.beginTransaction()
                	.replace(R.id.container, frag, previousFragment)
                	.addToBackStack(null).commit();
                }
            }
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		setupTracking();
	}

    @Override
    public void onPause() {
        super.onPause();

        gaTracking.stopTracking();
    }
	
	protected void setupTracking() {
		gaTracking = new StudyPlannerTracker();
	}

	
	private StudyPlannerTracker gaTracking;

	/**
	 * Returns the screen name stored under the key from the current_fragment string resource, or
	 * an empty string when nothing is stored.
	 */
	private String getPreviousFragment() {
		SharedPreferences sharedPref = this.getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);	
        String defaultValue = "";
        return sharedPref.getString(getString(R.string.current_fragment), defaultValue);		
	}

    public void onFragmentButtonClick(View v)
    {
        // Send the button on to the fragment that is using it - each fragment is identified by the button's tag
        SQAFragment frag = (SQAFragment) getSupportFragmentManager().findFragmentByTag((String) v.getTag());
        // A button whose tag names no current fragment is ignored.
        if(frag != null)
            frag.handleInput(v);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
