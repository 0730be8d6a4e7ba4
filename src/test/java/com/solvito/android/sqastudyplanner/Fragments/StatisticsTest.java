/*
 * Checks the Statistics page built from a saved plan with four sessions: per-subject rows of hours
 * studied and left, which share items the menu shows depending on whether a Facebook account
 * exists, what each share starts, and that the written image is really a PNG. savePlanWithSessions
 * stores the subjects through SharePlanTest's helper and then the sessions. It has to run before
 * openFromHome so the page finds them when it opens. The page is also recreated, to check that its
 * retained fragment refills the new activity's list.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import com.solvito.android.sqastudyplanner.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.Activities.MainActivity;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.ExamSession;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.share.SharePlanTest;

import java.io.File;
import java.nio.file.Files;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StatisticsTest extends AppTestCase {

	@Test
	public void statisticsShowHoursStudiedAndRemainingPerSubjectAndAreEmailedAsAPicture() throws Exception {
		savePlanWithSessions();
		MainActivity activity = openFromHome(R.id.mainScreenStatisticsBtn);

		ListView list = (ListView) activity.findViewById(R.id.statisticsList);
		// Two rows, one per subject saved by savePlanWithSessions.
		assertEquals(2, list.getChildCount());
		// Partial hours are rounded up: Maths 90+45 studied, 60 left; Physics none studied, 30 left.
		assertRow(list.getChildAt(0), "Maths", "03h", "01h");
		// Worked numbers: Maths has 135 studied minutes, which is 2.25 hours and shows as 03h; the
		// remaining 60 minutes are 01h. Physics' 30 minutes are half an hour and show as 01h.
		assertRow(list.getChildAt(1), "Physics", "00h", "01h");
		// No Facebook account on the device, so only the e-mail share is offered.
		assertEquals(0, shownTexts(activity.getWindow().getDecorView(), "Facebook"));
		assertEquals(1, shownTexts(activity.getWindow().getDecorView(), "Email"));

		shadowOf(activity).clickMenuItem(R.id.action_share_email);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, so the type and stream are read
		// from that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		File png = new File(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
		assertEquals("statistics.png", png.getName());
		// A PNG file's signature has the ASCII letters PNG at bytes 1 to 3, so this proves image
		// data was written, not just a file name.
		assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "US-ASCII"));

		// Turned, the retained screen fills the list of the re-created activity.
		Fragment statistics = activity.getSupportFragmentManager().findFragmentByTag("StatisticsFragment");
		activity.recreate();
		idle();
		ListView turned = (ListView) statistics.getActivity().findViewById(R.id.statisticsList);
		assertEquals(2, turned.getAdapter().getCount());
	}

	@Test
	public void withAFacebookAccountTheStatisticsGoToTheFacebookAppOrElseItsSharerPage() {
		savePlanWithSessions();
		// The account type is the app's facebook_account_identifier string; with such an account
		// present, the Facebook item is shown.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(
				new Account("me", RuntimeEnvironment.getApplication().getString(R.string.facebook_account_identifier)));
		MainActivity activity = openFromHome(R.id.mainScreenStatisticsBtn);
		assertEquals(1, shownTexts(activity.getWindow().getDecorView(), "Facebook"));

		shadowOf(activity).clickMenuItem(R.id.action_share_facebook);

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// No app yet resolves an image send, so sharing falls back to the web sharer, with the
		// file URI of statistics.png as its u parameter.
		assertTrue(view.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u=file:"));
		assertTrue(view.getDataString().endsWith("/statistics.png"));

		ResolveInfo facebook = new ResolveInfo();
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.packageName = "com.facebook.katana";
		// Registering the Facebook package for an image/png SEND intent makes that intent resolve;
		// the next tap then sends directly to that package with the image as the stream.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/png"), facebook);
		shadowOf(activity).clickMenuItem(R.id.action_share_facebook);

		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.facebook.katana", send.getPackage());
		assertEquals("statistics.png", send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getLastPathSegment());
	}

	private static void savePlanWithSessions() {
		Subject maths = new Subject("Maths");
		Subject physics = new Subject("Physics");
		SharePlanTest.savePlanInputs(maths, physics);
		// completed 1 counts as studied and 0 as still to do, which gives the hour values asserted
		// in the first test.
		saveSession(maths, 90, 1);
		saveSession(maths, 45, 1);
		saveSession(maths, 60, 0);
		saveSession(physics, 30, 0);
	}

	private static void saveSession(Subject subject, int minutes, int completed) {
		// All sessions share one fixed future date; only subject, length in minutes and the
		// completed flag differ.
		ExamSession session = new ExamSession(new LocalDate(2030, 3, 4).toDate());
		session.setSubject(subject);
		session.studyLength = minutes;
		session.completed = completed;
		EntityLoader.getInstance().saveExamSession(session);
	}

	private static void assertRow(View row, String subject, String studied, String remaining) {
		assertEquals(subject, ((TextView) row.findViewById(R.id.statisticsCellSubjectName)).getText().toString());
		// Values are trimmed before comparing, so spaces around the cell text do not matter.
		assertEquals(studied, ((TextView) row.findViewById(R.id.statisticsCellStudiedValue)).getText().toString().trim());
		assertEquals(remaining, ((TextView) row.findViewById(R.id.statisticsCellRemainingValue)).getText().toString().trim());
	}

	/** Counts the shown views (such as the action bar's menu items) with this text. */
	private static int shownTexts(View view, String text) {
		// isShown is true only when the view and all its ancestors are visible, so hidden menu
		// items count 0; the recursion then adds the matches from every descendant.
		int count = view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? 1 : 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				count += shownTexts(((ViewGroup) view).getChildAt(i), text);
		return count;
	}
}
