/*
 * Drives the home screen's Resources page through Robolectric and checks what each of its three
 * rows starts. Row 0 starts a store listing, or the other exams app once it is installed. Row 1
 * starts the web view on a site, and row 2 starts a guides list whose rows open the web view. Each
 * test starts with openResources, which marks the tutorials as seen, launches the app and taps the
 * Resources button. Started intents are read with lastStarted, which empties the application's
 * queue of started intents and keeps only the newest.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import com.solvito.android.sqastudyplanner.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.solvito.android.sqastudyplanner.Activities.MainActivity;
import com.solvito.android.sqastudyplanner.Activities.WebViewActivity;
import com.solvito.android.sqastudyplanner.Activities.studyguide.StudyGuideActivity;
import com.solvito.android.sqastudyplanner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

public class ResourcesTest extends AppTestCase {

	/**
	 * Package name of the other app: it forms the market URI expected while the app is absent, and
	 * the component registered to make it present.
	 */
	private static final String MY_EXAMS = "com.loc8solutions.sqa.myexams";

	@Test
	public void myExamsRowOpensTheStoreListingOrElseTheInstalledApp() {
		ActivityController<MainActivity> controller = openResources();
		// Turning the device recreates the view; the list keeps its three rows.
		controller.recreate();
		ListView rows = (ListView) controller.get().findViewById(R.id.resourcesListView);
		assertEquals(3, rows.getAdapter().getCount());

		// No package is registered yet, so this first tap must fall back to the market listing.
		shadowOf(rows).performItemClick(0);
		Intent store = lastStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + MY_EXAMS, store.getDataString());

		// The host's part: the app is installed, with a launcher activity.
		ComponentName myExams = new ComponentName(MY_EXAMS, MY_EXAMS + ".Main");
		// The package manager belongs to the application, so the next tap on the same row sees
		// this registration without a relaunch.
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(myExams);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(myExams, launcher);

		// Same row again: now a launcher activity resolves, so the started intent names the
		// registered component instead of carrying a market URI.
		shadowOf(rows).performItemClick(0);
		assertEquals(myExams, lastStarted().getComponent());
	}

	@Test
	public void mySqaRowOpensTheSiteInTheWebView() {
		ActivityController<MainActivity> controller = openResources();
		// Paused and resumed without being stopped, e.g. under another app's dialog.
		controller.pause().resume();
		shadowOf((ListView) controller.get().findViewById(R.id.resourcesListView)).performItemClick(1);

		// The started intent is handed to a new WebViewActivity so that its own setup reads the
		// extras and loads the page; the test expects the web view as the first child of the
		// content frame.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, lastStarted()).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.mysqa.info/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void studyGuidesRowListsSixGuidesAndATapOpensThatGuide() {
		ActivityController<MainActivity> controller = openResources();
		shadowOf((ListView) controller.get().findViewById(R.id.resourcesListView)).performItemClick(2);

		// The guides screen covers the home screen, and is paused and resumed before the taps.
		controller.pause().stop();
		StudyGuideActivity guides = Robolectric.buildActivity(StudyGuideActivity.class, lastStarted()).setup()
				.pause().resume().get();
		ListView rows = (ListView) guides.findViewById(android.R.id.list);
		// Six guide rows; only the first (position 0) and the last (position 5) are checked.
		assertEquals(6, rows.getAdapter().getCount());
		assertGuideOpens(rows, 0, "Create a plan", "http://www.sqa.org.uk/sqa/68908.html");
		assertGuideOpens(rows, 5, "Suss your style", "http://www.sqa.org.uk/sqa/69199.html");
	}

	/**
	 * Taps one guide row and checks that the started intent targets WebViewActivity by class name
	 * and carries that row's title and URL as extras. lastStarted empties the queue, so the second
	 * call sees only the intent from its own tap.
	 */
	private static void assertGuideOpens(ListView rows, int position, String title, String url) {
		shadowOf(rows).performItemClick(position);
		Intent web = lastStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(title, web.getStringExtra(WebViewActivity.EXTRA_TITLE));
		assertEquals(url, web.getStringExtra(WebViewActivity.EXTRA_URL_TO_LAUNCH));
	}

	private static ActivityController<MainActivity> openResources() {
		// Not the first start: the welcome tutorials were gone through before.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isFirstLaunch", false).commit();
		ActivityController<MainActivity> controller = launchApp();
		controller.get().findViewById(R.id.mainScreenResourcesBtn).performClick();
		// Runs the posted work, so the Resources page is in place before tests look up its list.
		idle();
		return controller;
	}

	// Resources pages subscribed by earlier tests' apps stay on the process-wide bus; this app's
	// page, subscribed last, starts the last activity.
	private static Intent lastStarted() {
		Intent last = null;
		// getNextStartedActivity removes one intent per call and returns null once the queue is
		// empty, so the loop ends with the newest intent, or null if none was started.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			last = next;
		return last;
	}
}
