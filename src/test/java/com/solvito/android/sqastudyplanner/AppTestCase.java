package com.solvito.android.sqastudyplanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.solvito.android.database.ConnectionFactoryFactory;
import com.solvito.android.database.LocationFactory;
import com.solvito.android.sqastudyplanner.Activities.MainActivity;

/**
 * Each test starts the app afresh, but the app's database connection is one static handle that
 * outlives it; closing it makes the next query open this test's database file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	@After
	public void closeSharedConnection() throws Exception {
		new ConnectionFactoryFactory().createShared(new LocationFactory().internal(RuntimeEnvironment.getApplication()),
				"studyplanner.db").openConnection().close();
	}

	/**
	 * Lets running animations, such as a tooltip's, end in the test that started them: the
	 * tooltips' animators keep their state in statics, and one left running stops the next test's.
	 */
	@After
	public void finishAnimations() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** Starts the app as the home screen's launcher does. */
	protected static ActivityController<MainActivity> launchApp() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	/** Starts the app from the launcher and taps a home screen button. */
	protected static MainActivity openFromHome(int button) {
		MainActivity activity = launchApp().get();
		assertTrue(activity.findViewById(button).isEnabled());
		activity.findViewById(button).performClick();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
