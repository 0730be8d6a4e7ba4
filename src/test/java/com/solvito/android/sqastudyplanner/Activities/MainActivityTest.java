/*
 * Launches the app fresh and checks the home screen: each of the seven round buttons shows its
 * label, is laid out visibly, and is enabled only where a fresh install allows. Clicking Resources
 * must then add the fragment tagged ResourcesFragment, proving the click reaches a screen.
 */
package com.solvito.android.sqastudyplanner.Activities;

import com.solvito.android.sqastudyplanner.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.R;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startShowsTheHomeScreenWithItsSevenButtons() {
		MainActivity activity = launchApp().get();

		// A fresh install has no subjects, so only Subjects, Resources and Help can be used.
		assertButton(activity, R.id.mainSubjectsBtn, "Subjects", true);
		assertButton(activity, R.id.mainPrioritiesBtn, "Priorities", false);
		assertButton(activity, R.id.mainAvailabilityBtn, "Availability", false);
		assertButton(activity, R.id.mainScreenMyPlanBtn, "My Plan", false);
		assertButton(activity, R.id.mainScreenStatisticsBtn, "Statistics", false);
		assertButton(activity, R.id.mainScreenResourcesBtn, "Resources", true);
		assertButton(activity, R.id.mainScreenHelpBtn, "Help", true);

		// A click reaches the home fragment through the button's tag and opens its screen.
		activity.findViewById(R.id.mainScreenResourcesBtn).performClick();
		idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ResourcesFragment"));
	}

	/**
	 * Each button holds a circleBtnText label; shown with a width above zero means it was measured
	 * and laid out, and the label names the button in failure messages.
	 */
	private static void assertButton(MainActivity activity, int id, String label, boolean enabled) {
		View button = activity.findViewById(id);
		TextView text = (TextView) button.findViewById(R.id.circleBtnText);
		assertEquals(label, text.getText().toString());
		assertTrue(label, text.isShown() && text.getWidth() > 0);
		assertEquals(label, enabled, button.isEnabled());
	}
}
