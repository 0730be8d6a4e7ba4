/*
 * Copies the user's study sessions into the device calendar. shareCalendar shows a toast at once
 * and then starts an AsyncTask. In the background the task picks a calendar through the calendar
 * provider, inserts one event per repository session and returns the chosen calendar id.
 * onPostExecute then shows the matching toast on the main thread. The context passed in is held by
 * the task and used on both threads until the task finishes.
 */
package com.solvito.android.sqastudyplanner.share;

import analytics.Tracker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.solvito.android.sqastudyplanner.Analytics.StudyPlannerTracker;
import com.solvito.android.sqastudyplanner.R;

import data.SessionShareEvent;

import repositories.ShareEventDataRepository;

public class CalendarShareContentResolver {

    private final ShareEventDataRepository repository;

    public CalendarShareContentResolver(ShareEventDataRepository repository) {
        this.repository = repository;
    }

    public void shareCalendar(final Context context) {
        Toast.makeText(context, R.string.share_to_calendar_adding_toast, Toast.LENGTH_LONG).show();

        // Only the String result type is used. execute() passes no arguments, so params is empty.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                final String[] CALENDAR_QUERY_COLUMNS = {
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.NAME,
                        CalendarContract.Calendars.VISIBLE,
                        CalendarContract.Calendars.OWNER_ACCOUNT,
                };

                ContentResolver resolver = context.getContentResolver();
                // With a null selection and a null sort order, every calendar row comes back in
                // the provider's order. Indexes below follow CALENDAR_QUERY_COLUMNS: 0 is _ID and
                // 2 is VISIBLE.
                Cursor calendarCursor = resolver.query(
                        CalendarContract.Calendars.CONTENT_URI,
                        CALENDAR_QUERY_COLUMNS,
                        null,
                        null,
                        null);

                String calendarId = null;

                // Search for the calendar that is visible
                while(calendarCursor.moveToNext()) {
                    // The id is overwritten on every row. If no row is visible, the loop ends
                    // holding the last calendar's id. It stays null only when the cursor has no
                    // rows.
                    calendarId = calendarCursor.getString(0);
                    // Any VISIBLE value other than "0" counts as visible.
                    boolean isVisible = !calendarCursor.getString(2).equals("0");

                    if (isVisible) {
                        break;
                    }
                }
                calendarCursor.close();

                // With no calendar on the device there is nowhere to add the sessions.
                if (calendarId == null) {
                    return null;
                }

                // With no sessions nothing is inserted, but the id is still returned, so the
                // completion toast still shows.
                for(SessionShareEvent sessionEvent : repository.sessionEvents()) {
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.CALENDAR_ID, calendarId);

                    // DTSTART and DTEND take milliseconds since the epoch, taken from each session
                    // date through toDate().
                    values.put(CalendarContract.Events.DTSTART, sessionEvent.startDate.toDate().getTime());
                    values.put(CalendarContract.Events.DTEND, sessionEvent.endDate.toDate().getTime());
                    values.put(CalendarContract.Events.TITLE, "Study Session");
                    values.put(CalendarContract.Events.DESCRIPTION, sessionEvent.subject);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, "Europe/London");
                    values.put(CalendarContract.Events.ALL_DAY, 1);

                    resolver.insert(CalendarContract.Events.CONTENT_URI, values);
                }

                return calendarId;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // Runs on the main thread after all inserts, whatever their outcome. The share is
                // recorded here. s is the calendar's id, null when the device has no calendar.
                if (s == null) {
                    Toast.makeText(context, R.string.share_to_calendar_no_calendar_toast, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(context, R.string.share_to_calendar_complete_toast, Toast.LENGTH_SHORT).show();

                Tracker tracker = new StudyPlannerTracker();
                tracker.studyPlanSharedToCalendar();
            }
        }.execute();


    }
}
