package com.solvito.android.sqastudyplanner.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solvito.android.database.ConnectionFactoryFactory;
import com.solvito.android.sqastudyplanner.Database.DatabaseInitialiser;
import com.solvito.android.sqastudyplanner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The app's connection is one static handle, which an earlier test may have left open on its own
	 * file; closing it makes the start below use this test's fresh install.
	 */
	@Before
	public void freshInstall() throws Exception {
		closeSharedConnection();
		DatabaseInitialiser.initialise(RuntimeEnvironment.getApplication());
	}

	@After
	public void closeSharedConnection() throws Exception {
		new ConnectionFactoryFactory().createShared(null, null).openConnection().close();
	}

	@Test
	public void startShowsTheHomeScreenWithItsSevenButtons() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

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
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ResourcesFragment"));
	}

	private static void assertButton(MainActivity activity, int id, String label, boolean enabled) {
		View button = activity.findViewById(id);
		TextView text = (TextView) button.findViewById(R.id.circleBtnText);
		assertEquals(label, text.getText().toString());
		assertTrue(label, text.isShown() && text.getWidth() > 0);
		assertEquals(label, enabled, button.isEnabled());
	}
}
