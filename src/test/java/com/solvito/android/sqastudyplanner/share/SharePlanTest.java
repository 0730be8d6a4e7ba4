package com.solvito.android.sqastudyplanner.share;

import com.solvito.android.sqastudyplanner.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.content.LocalBroadcastManager;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.ExamSession;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.Notifications.SQAEntityLoaderDataRepository;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;

import dates.DateTimezoneModifier;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import share.SessionShareEventDataRepository;

public class SharePlanTest extends AppTestCase {

    private static final LocalDate MONDAY = new LocalDate(2030, 3, 4);
    private static final LocalDate TUESDAY = MONDAY.plusDays(1);

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetAsyncTasks() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void emailServiceWritesCalendarListAndIcsFilesOfTheSavedPlan() throws Exception {
        savePlan();

        List<String> files = emailFiles();

        assertEquals(3, files.size());
        assertTrue(files.get(0).contains("<img src=\"data:image/jpeg;base64,"));
        assertTrue(files.get(0).contains("Physics"));
        assertTrue(files.get(1).contains("Physics"));
        String ics = files.get(2);
        assertEquals(3, ics.split("BEGIN:VEVENT").length - 1);
        assertEquals(2, ics.split("DTSTART;VALUE=DATE:20300304\r\n").length - 1);
        assertTrue(ics.contains("DTSTART;VALUE=DATE:20300305\r\nDTEND;VALUE=DATE:20300306\r\n"));
    }

    @Test
    public void listShowsEachDayOnceWithItsSessionsUnderIt() {
        savePlan();

        String html = new HtmlContentBuilder(context, new SessionShareEventDataRepository(
                new DateTimezoneModifier(), new SQAEntityLoaderDataRepository())).build();

        int monday = html.indexOf(DateHelper.getDateAsString(MONDAY.toDate()));
        int tuesday = html.indexOf(DateHelper.getDateAsString(TUESDAY.toDate()));
        int physics = html.indexOf("Physics");
        assertTrue(monday < physics && physics < tuesday);
        assertTrue(html.indexOf("Maths", tuesday) > tuesday);
        assertEquals(-1, html.indexOf(DateHelper.getDateAsString(MONDAY.toDate()), monday + 1));
    }

    @Test
    public void anEmptyPlanGivesFilesWithoutSessions() throws Exception {
        List<String> files = emailFiles();

        assertEquals(3, files.size());
        assertFalse(files.get(1).contains("<li>"));
        assertTrue(files.get(2).startsWith("BEGIN:VCALENDAR\r\n"));
        assertFalse(files.get(2).contains("VEVENT"));
    }

    @Test
    public void calendarExportInsertsOneAllDayEventPerSessionIntoTheFirstVisibleCalendar() {
        savePlan();
        CalendarProvider provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        new CalendarShareContentResolver(new SessionShareEventDataRepository(new DateTimezoneModifier(),
                new SQAEntityLoaderDataRepository())).shareCalendar(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, provider.events.size());
        ContentValues tuesdayMaths = provider.events.get(2);
        assertEquals("2", tuesdayMaths.getAsString(CalendarContract.Events.CALENDAR_ID));
        assertEquals("Maths", tuesdayMaths.getAsString(CalendarContract.Events.DESCRIPTION));
        assertEquals(TUESDAY.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis(),
                (long) tuesdayMaths.getAsLong(CalendarContract.Events.DTSTART));
    }

    private void savePlan() {
        EntityLoader loader = EntityLoader.getInstance();
        Subject maths = new Subject("Maths");
        Subject physics = new Subject("Physics");
        loader.saveSubject(maths);
        loader.saveSubject(physics);
        saveSession(loader, maths, 90, MONDAY);
        saveSession(loader, physics, 30, MONDAY);
        saveSession(loader, maths, 60, TUESDAY);
    }

    private void saveSession(EntityLoader loader, Subject subject, int minutes, LocalDate day) {
        ExamSession session = new ExamSession(day.toDate());
        session.setSubject(subject);
        session.studyLength = minutes;
        loader.saveExamSession(session);
    }

    /** Runs the e-mail build and returns the broadcast files' texts, in broadcast order. */
    private List<String> emailFiles() throws Exception {
        final List<Uri> uris = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                uris.addAll(intent.<Uri>getParcelableArrayListExtra(SQAPlanEmailBuildService.SQA_EMAIL_PLAN_BUILD_URI));
            }
        }, new IntentFilter(SQAPlanEmailBuildService.SQA_EMAIL_PLAN_BUILD_BROADCAST_ACTION));

        Robolectric.buildIntentService(SQAPlanEmailBuildService.class, new Intent()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = new ArrayList<>();
        for (Uri uri : uris) {
            texts.add(new String(Files.readAllBytes(new File(uri.getPath()).toPath()), "UTF-8"));
        }
        return texts;
    }

    /** The device's calendar provider: a hidden calendar, then two visible ones. */
    public static class CalendarProvider extends ContentProvider {
        final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor calendars = new MatrixCursor(projection);
            calendars.addRow(new Object[] {1, "hidden", 0, "me"});
            calendars.addRow(new Object[] {2, "personal", 1, "me"});
            calendars.addRow(new Object[] {3, "work", 1, "me"});
            return calendars;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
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
}
