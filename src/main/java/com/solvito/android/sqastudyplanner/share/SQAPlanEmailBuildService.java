/*
 * Builds three study-plan files on the IntentService worker thread and announces them by local
 * broadcast. For each intent, onHandleIntent renders a session list in HTML, an ICS calendar and a
 * monthly HTML calendar. Each one is written to a fixed-name file in the app's external files
 * directory, and all three file URIs go out in one list. The list and the ICS content share the
 * repository made in the constructor, while the monthly calendar reads the EntityLoader.
 */
package com.solvito.android.sqastudyplanner.share;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.solvito.android.sqastudyplanner.Notifications.SQAEntityLoaderDataRepository;
import com.solvito.android.sqastudyplanner.Utils.UiUtils;

import dates.DateTimezoneModifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import share.CalendarContentBuilder;
import share.SessionShareEventDataRepository;

public class SQAPlanEmailBuildService extends IntentService {

    private static final String PLAN_HTML_LIST_FILE_NAME = "mystudyplan-list.html";
    private static final String PLAN_ICS_FILE_NAME = "mystudyplan.ics";
    private static final String PLAN_HTML_CALENDAR_FILE_NAME = "mystudyplan-calendar.html";

    /**
     * Receivers listen for this action through LocalBroadcastManager and read the URI list from
     * the extra under SQA_EMAIL_PLAN_BUILD_URI.
     */
    public static final String SQA_EMAIL_PLAN_BUILD_BROADCAST_ACTION = "com.solvito.sqastudyplanner.SQAPlanEmailService.BROADCAST";
    public static final String SQA_EMAIL_PLAN_BUILD_URI = "com.solvito.sqastudyplanner.SQAPlanEmailService.Uri";
    private SessionShareEventDataRepository eventRepository;

    public SQAPlanEmailBuildService() {
        super("PlanEmailBuildService");
        DateTimezoneModifier dateTimezoneModifier = new DateTimezoneModifier();
        eventRepository = new SessionShareEventDataRepository(dateTimezoneModifier, new SQAEntityLoaderDataRepository());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Uri htmlListPlanUri = uriFrom(fileFor(PLAN_HTML_LIST_FILE_NAME, studyPlanListHtmlContentFromTemplate()));
        Uri icsFileUri = uriFrom(fileFor(PLAN_ICS_FILE_NAME, studyPlanCalendarIcsContentFromTemplate()));
        Uri htmlCalendarPlanUri = uriFrom(fileFor(PLAN_HTML_CALENDAR_FILE_NAME, studyPlanCalendarHtmlContentFromTemplate()));

        // The list order is calendar HTML, list HTML, then ICS, which differs from the write
        // order. A receiver that reads by position depends on it.
        sendBroadcast(Arrays.asList(htmlCalendarPlanUri, htmlListPlanUri, icsFileUri));
    }

    private String studyPlanListHtmlContentFromTemplate() {
        return new HtmlContentBuilder(this, eventRepository).build();
    }

    private String studyPlanCalendarHtmlContentFromTemplate() {
        String html = new MonthlyCalendarPlanBuilder(this).build();

        String logoAsDataUrl = UiUtils.readAsset(this, "calendar-sqa-logo.txt");

        // Each occurrence of the logo file name is replaced by the text of the
        // calendar-sqa-logo.txt asset.
        String finalHtml = html.replace("calendar-sqa-logo.jpg", logoAsDataUrl);

        return finalHtml;
    }

    private String studyPlanCalendarIcsContentFromTemplate() {
        return new CalendarContentBuilder(eventRepository).build();
    }

    private void sendBroadcast(List<Uri> uriList) {
        Intent localIntent = new Intent(SQA_EMAIL_PLAN_BUILD_BROADCAST_ACTION);
        localIntent.putParcelableArrayListExtra(SQA_EMAIL_PLAN_BUILD_URI, new ArrayList<>(uriList));
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    private File fileFor(String fileName, String content) {
        // The file names are fixed and FileOutputStream truncates an existing file, so each run
        // replaces the previous files.
        File file = new File(getExternalFilesDir(null), fileName);

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream oStream = new FileOutputStream(file);
            try {
                oStream.write(content.getBytes());
            } finally {
                oStream.close();
            }
        } catch (IOException e) {
            // A write failure is only logged. The File is still returned and its URI is still
            // broadcast.
            e.printStackTrace();
        }

        return file;
    }

    private Uri uriFrom(File file) {
        return Uri.fromFile(file);
    }
}
