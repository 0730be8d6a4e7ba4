/*
 * Tests the three ways the My Plan menu shares a saved study plan: e-mailed files, events written
 * into the device calendar, and a printed day-by-day list. savePlan writes subjects, an exam, a
 * study block and a plan through EntityLoader, then adds three sessions: 90 minutes of Maths and
 * 30 of Physics on MONDAY, and 60 of Maths on TUESDAY. Each test opens MainActivity from the home
 * button and clicks a menu item. It then drives the queued work itself with idle(), the e-mail
 * build service or the AsyncTask executor. CalendarProvider answers calendar queries and keeps
 * inserted events, and PrintManagerShadow keeps the print job's name.
 */
package com.solvito.android.sqastudyplanner.share;

import com.solvito.android.sqastudyplanner.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.solvito.android.sqastudyplanner.Activities.MainActivity;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Fragments.MyPlanFragment;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.ExamSession;
import com.solvito.android.sqastudyplanner.Model.StudyBlock;
import com.solvito.android.sqastudyplanner.Model.StudyPlan;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class SharePlanTest extends AppTestCase {

    /**
     * Monday of the ISO week one week ahead, so it is always after today. Run on a Sunday, it is
     * the next day; run on a Monday, it is seven days later.
     */
    private static final LocalDate MONDAY = new LocalDate().plusWeeks(1).withDayOfWeek(DateTimeConstants.MONDAY);
    private static final LocalDate TUESDAY = MONDAY.plusDays(1);

    @After
    public void resetAsyncTasks() {
        // One test swaps the AsyncTask executor for one that runs tasks inline; resetting here
        // keeps that executor out of later tests.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void emailFromTheMyPlanMenuOffersCalendarListAndIcsFilesOfThePlan() throws Exception {
        savePlan();

        List<String> files = emailFiles();

        // The files come in this order: an HTML calendar with an embedded JPEG image, an HTML
        // list, and an iCalendar file.
        assertEquals(3, files.size());
        assertTrue(files.get(0).contains("<img src=\"data:image/jpeg;base64,"));
        assertTrue(files.get(0).contains("Physics"));
        assertTrue(files.get(1).contains("Physics"));
        String ics = files.get(2);
        // Counting by split: n occurrences give n + 1 pieces, so three sessions give 4 pieces,
        // less one, which is 3.
        assertEquals(3, ics.split("BEGIN:VEVENT").length - 1);
        // MONDAY has two sessions, so two events start that day. TUESDAY's all-day event ends on
        // Wednesday because the iCalendar DTEND date is exclusive.
        assertEquals(2, ics.split("DTSTART;VALUE=DATE:" + MONDAY.toString("yyyyMMdd") + "\r\n").length - 1);
        assertTrue(ics.contains("DTSTART;VALUE=DATE:" + TUESDAY.toString("yyyyMMdd") + "\r\nDTEND;VALUE=DATE:"
                + TUESDAY.plusDays(1).toString("yyyyMMdd") + "\r\n"));
    }

    @Test
    public void anEmptyPlanGivesFilesWithoutSessions() throws Exception {
        // Only the inputs are saved, so the plan has no sessions, yet all three files are still
        // produced.
        savePlanInputs(new Subject("Maths"));
        List<String> files = emailFiles();

        assertEquals(3, files.size());
        // The list has no items, and the calendar file keeps its header but holds no events.
        assertFalse(files.get(1).contains("<li>"));
        assertTrue(files.get(2).startsWith("BEGIN:VCALENDAR\r\n"));
        assertFalse(files.get(2).contains("VEVENT"));
    }

    @Test
    public void calendarExportInsertsOneAllDayEventPerSessionIntoTheFirstVisibleCalendar() {
        savePlan();
        // Registered under the calendar authority so the app's calendar queries and inserts reach
        // this provider.
        CalendarProvider provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Runs AsyncTasks on the calling thread, so the export has finished by the time idle()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        MainActivity activity = openFromHome(R.id.mainScreenMyPlanBtn);
        shadowOf(activity).clickMenuItem(R.id.action_share_calendar);
        idle();

        // One event per session, in session order, so index 2 is TUESDAY's Maths session.
        assertEquals(3, provider.events.size());
        ContentValues tuesdayMaths = provider.events.get(2);
        // Calendar 1 has a 0 in its third column and calendar 2 is the first row with 1, so the
        // app skipped the hidden one.
        assertEquals("2", tuesdayMaths.getAsString(CalendarContract.Events.CALENDAR_ID));
        assertEquals("Maths", tuesdayMaths.getAsString(CalendarContract.Events.DESCRIPTION));
        // An all-day event starts at UTC midnight of its day, not at local midnight.
        assertEquals(TUESDAY.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis(),
                (long) tuesdayMaths.getAsLong(CalendarContract.Events.DTSTART));

        // A device with no calendar gets no event, and is told so.
        provider.events.clear();
        // With this flag set, the query returns an empty cursor, so the app finds no calendar to
        // write to.
        provider.noCalendar = true;
        shadowOf(activity).clickMenuItem(R.id.action_share_calendar);
        idle();
        assertEquals(0, provider.events.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_to_calendar_no_calendar_toast),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = PrintManagerShadow.class)
    public void printingTheListLoadsEachDayOnceWithItsSessionsAndHandsAJobToThePrintManager() throws Exception {
        savePlan();
        MainActivity activity = openFromHome(R.id.mainScreenMyPlanBtn);
        // The field is static, so it is cleared before the click; a name left over from another
        // test could otherwise pass the check.
        PrintManagerShadow.jobName = null;
        shadowOf(activity).clickMenuItem(R.id.action_share_print_list);

        // A worker thread builds the list; the off-screen WebView it is loaded into is kept by the fragment.
        Field kept = MyPlanFragment.class.getDeclaredField("mWebViewPrint");
        // The field is read by reflection, which needs access turned on first.
        kept.setAccessible(true);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("MyPlanFragment");
        WebView webView = null;
        // Polls up to 500 times at 10 ms, about five seconds, until the worker thread has set the
        // field. idle() runs the main-looper tasks the worker posts.
        for (int i = 0; webView == null && i < 500; i++) {
            Thread.sleep(10);
            idle();
            webView = (WebView) kept.get(fragment);
        }
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The base URL points at the app's assets, so the page can refer to bundled files by
        // relative path.
        assertEquals("file:///android_asset/", page.baseUrl);
        String html = page.data;
        int monday = html.indexOf(DateHelper.getDateAsString(MONDAY.toDate()));
        int tuesday = html.indexOf(DateHelper.getDateAsString(TUESDAY.toDate()));
        int physics = html.indexOf("Physics");
        // Physics comes under Monday's heading and before Tuesday's.
        assertTrue(monday < physics && physics < tuesday);
        assertTrue(html.indexOf("Maths", tuesday) > tuesday);
        // Monday's heading appears once even though that day has two sessions.
        assertEquals(-1, html.indexOf(DateHelper.getDateAsString(MONDAY.toDate()), monday + 1));

        // Fires the client's page-finished callback by hand; the test expects the print job to
        // start from it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page.baseUrl);
        assertEquals("My study plan", PrintManagerShadow.jobName);
    }

    private void savePlan() {
        EntityLoader loader = EntityLoader.getInstance();
        Subject maths = new Subject("Maths");
        Subject physics = new Subject("Physics");
        savePlanInputs(maths, physics);
        saveSession(loader, maths, 90, MONDAY);
        saveSession(loader, physics, 30, MONDAY);
        saveSession(loader, maths, 60, TUESDAY);
    }

    /** Subjects, an exam and a study block, with a saved plan built from them (no sessions). */
    public static void savePlanInputs(Subject... subjects) {
        EntityLoader loader = EntityLoader.getInstance();
        for (Subject subject : subjects) {
            loader.saveSubject(subject);
        }
        // The exam goes to the first subject, so at least one subject must be given; an empty call
        // fails at subjects[0].
        loader.saveExam(new Exam("Final", MONDAY.plusDays(20).toDate(), subjects[0]));
        StudyBlock block = new StudyBlock();
        block.setStartDate(MONDAY.toDate());
        block.setEndDate(TUESDAY.toDate());
        // Only Monday gets study time, 120 minutes; the block covers MONDAY and TUESDAY.
        block.mondayStudyLength = 120;
        loader.saveStudyBlock(block, false);
        StudyPlan plan = new StudyPlan();
        // The fingerprints are read after the saves above, so they cover the subjects and block
        // just written.
        plan.subjectsFingerprint = loader.getSubjects().fingerprint();
        plan.studyBlocksFingerprint = loader.getStudyBlocks().fingerprint();
        loader.saveStudyPlan(plan);
    }

    private void saveSession(EntityLoader loader, Subject subject, int minutes, LocalDate day) {
        ExamSession session = new ExamSession(day.toDate());
        session.setSubject(subject);
        session.studyLength = minutes;
        loader.saveExamSession(session);
    }

    /** E-mails the plan from the My Plan menu; returns the texts of the files the chooser offers. */
    private List<String> emailFiles() throws Exception {
        MainActivity activity = openFromHome(R.id.mainScreenMyPlanBtn);
        shadowOf(activity).clickMenuItem(R.id.action_share_email);
        // The menu only starts SQAPlanEmailBuildService. The test builds that service from the
        // same intent, runs handleIntent itself, then idles so the chooser it starts is recorded.
        Intent started = shadowOf(activity).getNextStartedService();
        Robolectric.buildIntentService(SQAPlanEmailBuildService.class, started).create().handleIntent();
        idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND_MULTIPLE intent whose EXTRA_STREAM lists one file URI
        // per file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<String> texts = new ArrayList<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            // Each URI's path is read from disk and decoded as UTF-8.
            texts.add(new String(Files.readAllBytes(new File(uri.getPath()).toPath()), "UTF-8"));
        }
        return texts;
    }

    /** The device's calendar provider: a hidden calendar, then two visible ones. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Inserted values in insert order; the test reads them and clears them.
         */
        final List<ContentValues> events = new ArrayList<>();
        boolean noCalendar;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns come from the caller's projection. Each row below has four values placed
            // by position, and MatrixCursor.addRow throws if the projection has a different number
            // of columns.
            MatrixCursor calendars = new MatrixCursor(projection);
            if (noCalendar) {
                return calendars;
            }
            calendars.addRow(new Object[] {1, "hidden", 0, "me"});
            calendars.addRow(new Object[] {2, "personal", 1, "me"});
            calendars.addRow(new Object[] {3, "work", 1, "me"});
            return calendars;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            // The new id is the list size after the add, so the first event gets id 1.
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's print service: takes the job's name. */
    @Implements(PrintManager.class)
    public static class PrintManagerShadow {
        /**
         * Static, because Robolectric creates the shadow instance itself; the test reads the name
         * through the class.
         */
        static String jobName;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Only the name is kept; the adapter is never called, so no document is laid out.
            jobName = name;
            return null;
        }
    }
}
