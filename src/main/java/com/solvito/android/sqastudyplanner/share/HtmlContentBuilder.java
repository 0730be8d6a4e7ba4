/*
 * Renders the shared study sessions as an HTML list grouped by date. build walks the repository's
 * dates and turns each date's sessions into DisplayStudyDay and DisplayStudySession objects that
 * hold localized hour and minute text. It then feeds that list to the calendar-list.mustache asset
 * through JMustache.
 */
package com.solvito.android.sqastudyplanner.share;

import android.content.Context;

import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.android.sqastudyplanner.Utils.SQAFormattedStudyLength;
import com.solvito.android.sqastudyplanner.Utils.UiUtils;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import data.SessionShareEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

import repositories.ShareEventDataRepository;

import share.StudyPlanShareContentBuilder;

public class HtmlContentBuilder implements StudyPlanShareContentBuilder {

    private final Context context;
    private final ShareEventDataRepository repository;

    public HtmlContentBuilder(Context context, ShareEventDataRepository repository) {
        this.context = context;
        this.repository = repository;
    }

    @Override
    public String build() {

        List<DisplayStudyDay> displayStudyDays = new ArrayList<>();

        for(LocalDate date : repository.sessionEventDates()) {
            Set<SessionShareEvent> sessionEvents = repository.sessionEventsFor(date);
            // Dates whose session set is empty are left out, so the template never receives a day
            // with no sessions.
            if (sessionEvents.size() > 0) {
                DisplayStudyDay displayStudyDay = new DisplayStudyDay();
                displayStudyDay.date = DateHelper.getDateAsString(date.toDate());

                for(SessionShareEvent examSession : sessionEvents) {
                    // SQAFormattedStudyLength gives the hour and minute values and their units as
                    // four separate strings, which are copied into the session object unchanged.
                    SQAFormattedStudyLength formattedStudyLength = new SQAFormattedStudyLength(context, examSession.studyLength);
                    DisplayStudySession displayStudySession = new DisplayStudySession(examSession.subject, formattedStudyLength.getHoursText(), formattedStudyLength.getHoursUnits(), formattedStudyLength.getMinutesText(), formattedStudyLength.getMinutesUnits());
                    displayStudyDay.sessions.add(displayStudySession);
                }

                displayStudyDays.add(displayStudyDay);
            }
        }

        String templateFile = UiUtils.readAsset(context, "calendar-list.mustache");

        // Escaping is off, so dates and subject names go into the markup exactly as they are. The
        // list itself is the template's root context.
        Template template = Mustache.compiler().escapeHTML(false).compile(templateFile);
        String htmlOutput = template.execute(displayStudyDays);

        return htmlOutput;
    }

    /**
     * JMustache looks values up by field name, so these public fields, and those of
     * DisplayStudySession, are the names the template uses. Renaming one changes what it renders.
     */
    private class DisplayStudyDay {
        public String date;
        public List<DisplayStudySession> sessions;

        public DisplayStudyDay() {
            this.sessions = new ArrayList<DisplayStudySession>();
        }
    }

    private class DisplayStudySession {
        public String subject;
        public String hours;
        public String hoursUnit;
        public String minutes;
        public String minutesUnit;

        public DisplayStudySession(String subject, String hours, String hoursUnit, String minutes, String minutesUnit) {
            this.subject = subject;
            this.hours = hours;
            this.hoursUnit = hoursUnit;
            this.minutes = minutes;
            this.minutesUnit = minutesUnit;
        }
    }
}
