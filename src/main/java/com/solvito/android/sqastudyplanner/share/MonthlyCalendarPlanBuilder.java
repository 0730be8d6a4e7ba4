/*
 * Lays out exams and study sessions as HTML calendar grids, one per month. build loads every exam,
 * session and subject from the EntityLoader singleton and attaches each item's subject. It then
 * files each item into a TreeMap of months that holds TreeMaps of days, so months come out in date
 * order. Only months holding at least one item become a grid: MonthDisplayHelper gives six by
 * seven day cells, and each cell is filled with that day's exam and session labels. The whole plan
 * is then rendered through the calendar.mustache asset.
 */
package com.solvito.android.sqastudyplanner.share;

import android.content.Context;
import android.util.MonthDisplayHelper;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.ExamSession;
import com.solvito.android.sqastudyplanner.Model.Subjects;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.SQAFormattedStudyLength;
import com.solvito.android.sqastudyplanner.Utils.UiUtils;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.joda.time.YearMonth;
import org.joda.time.format.DateTimeFormat;

public class MonthlyCalendarPlanBuilder {

    private final Context mContext;
    /**
     * Weeks start on Monday, and getWeekdayNames lists its labels Monday first, so the header
     * columns line up with the grid columns. Change both together.
     */
    private static final int WEEK_START_DAY = Calendar.MONDAY;

    public MonthlyCalendarPlanBuilder(Context context) {
        mContext = context;
    }

    public String build() {
        Map<YearMonth, Map<LocalDate, ExamsAndSessions>> studyPlan = new TreeMap<YearMonth, Map<LocalDate, ExamsAndSessions>>();

        EntityLoader entityLoader = EntityLoader.getInstance();
        List<Exam> exams = entityLoader.getExamsList();
        List<ExamSession> examSessions = entityLoader.getExamSessions();
        Subjects subjects = entityLoader.getSubjects();

        // Break down exams and pull into month buckets
        for(Exam exam : exams) {
            // This sets the subject on the loaded Exam object so that getSubject().getName() works
            // when the labels are built below.
            exam.setSubject(subjects.getSubject(exam.subjectId));
            // The month and day buckets are created on demand, and items on the same day share one
            // bucket.
            ExamsAndSessions dayExamsAndSessions = setupAndGetExamsSessionsForDay(studyPlan, exam.date);
            dayExamsAndSessions.exams.add(exam);
        }

        // Break down exam sessions and pull into month buckets
        for(ExamSession examSession : examSessions) {
            examSession.setSubject(subjects.getSubject(examSession.subjectId));
            ExamsAndSessions dayExamsAndSessions = setupAndGetExamsSessionsForDay(studyPlan, examSession.date);
            dayExamsAndSessions.sessions.add(examSession);
        }

        // Get locale
        Locale currentLocale = mContext.getResources().getConfiguration().locale;

        // Setup study days
        DisplayStudyPlan displayStudyPlan = new DisplayStudyPlan();
        displayStudyPlan.weekdays = getWeekdayNames();

        // For each month, layout the calendar
        for(Map.Entry<YearMonth, Map<LocalDate, ExamsAndSessions>> monthPlanEntry : studyPlan.entrySet()) {
            YearMonth yearMonth = monthPlanEntry.getKey();
            int year = yearMonth.getYear();
            // MonthDisplayHelper expects months from 0-11
            int month = yearMonth.getMonthOfYear() - 1;

            // Setup date helpers and markup
            MonthDisplayHelper monthDisplayHelper = new MonthDisplayHelper(year, month, WEEK_START_DAY);
            // The title uses the device locale: the full month name followed by the four-digit
            // year.
            String monthTitle = DateTimeFormat.forPattern("MMMM yyyy").withLocale(currentLocale).print(yearMonth);
            DisplayStudyPlanMonth displayMonth = new DisplayStudyPlanMonth(monthTitle);

            // days.length is 6, the most week rows a month can span. Each row gives seven day
            // numbers, and cells before and after the month hold days of the neighbouring months.
            for (int row = 0; row < displayMonth.days.length; row++) {
                int[] digits = monthDisplayHelper.getDigitsForRow(row);
                for (int column = 0; column < digits.length; column++) {
                    int day = digits[column];
                    // Cells outside the month keep their day number but never get exams or
                    // sessions, for example the previous month's days at the start of the first
                    // row.
                    boolean inCurrentMonth = monthDisplayHelper.isWithinCurrentMonth(row, column);
                    DisplayStudyPlanDay displayStudyPlanDay = new DisplayStudyPlanDay(day, inCurrentMonth);

                    // Only fill in days of the current month, not the leading and trailing days of other months
                        if (displayStudyPlanDay.isInCurrentMonth) {
                        // Get all exams and study sessions for the day
                        LocalDate dayLocalDate = new LocalDate(year, month + 1, day);
                        // month + 1 turns the 0-based index back into the 1-based month: March is
                        // 2 for MonthDisplayHelper and 3 here. A day with no items gives null and
                        // its cell stays empty.
                        ExamsAndSessions examsAndSessions = studyPlan.get(yearMonth).get(dayLocalDate);

                        if (examsAndSessions != null) {
                            for (Exam exam : examsAndSessions.exams) {
                                displayStudyPlanDay.exams.add(mContext.getString(R.string.print_calendar_exam, exam.getSubject().getName()));
                            }

                            for (ExamSession session : examsAndSessions.sessions) {
                                displayStudyPlanDay.studySessions.add(new DisplayStudyPlanSession(session.getSubject().getName(), getFormattedStudyLength(session.getStudyLength())));
                            }
                        }

                    }

                    // Every cell is stored, in or out of the month, so all 42 cells of the grid
                    // are filled.
                    displayMonth.days[row][column] = displayStudyPlanDay;
                }
            }

            displayStudyPlan.studyPlan.add(displayMonth);
        }

        String templateFile = UiUtils.readAsset(mContext, "calendar.mustache");
        Template template = Mustache.compiler().escapeHTML(false).compile(templateFile);
        String htmlOutput = template.execute(displayStudyPlan);

        return htmlOutput;
    }

    /**
     * Converts the Date to a LocalDate in the default time zone, then adds the month map and the
     * day entry on first use. Buckets therefore exist only for months and days that have an item.
     */
    private ExamsAndSessions setupAndGetExamsSessionsForDay(Map<YearMonth, Map<LocalDate, ExamsAndSessions>> studyPlan, Date date) {
        LocalDate localDate = new LocalDate(date);
        YearMonth yearMonth = new YearMonth(localDate);
        if (!studyPlan.containsKey(yearMonth)) {
            studyPlan.put(yearMonth, new TreeMap<LocalDate, ExamsAndSessions>());
        }

        Map<LocalDate, ExamsAndSessions> monthPlan = studyPlan.get(yearMonth);

        if (!monthPlan.containsKey(localDate)) {
            monthPlan.put(localDate, new ExamsAndSessions());
        }

        return monthPlan.get(localDate);
    }

    private List<String> getWeekdayNames() {
        List<String> dayNames = new ArrayList<>();

        dayNames.add(mContext.getString(R.string.mondayLabel));
        dayNames.add(mContext.getString(R.string.tuesdayLabel));
        dayNames.add(mContext.getString(R.string.wednesdayLabel));
        dayNames.add(mContext.getString(R.string.thursdayLabel));
        dayNames.add(mContext.getString(R.string.fridayLabel));
        dayNames.add(mContext.getString(R.string.saturdayLabel));
        dayNames.add(mContext.getString(R.string.sundayLabel));


        return dayNames;
    }

    private String getFormattedStudyLength(int studyLength) {
        SQAFormattedStudyLength formattedStudyLength = new SQAFormattedStudyLength(mContext, studyLength);

        // Hour text and unit are joined without a space, then a space, then minutes and unit:
        // parts "2", "h", "30" and "m" give "2h 30m".
        return String.format("%s%s %s%s", formattedStudyLength.getHoursText(), formattedStudyLength.getHoursUnits(), formattedStudyLength.getMinutesText(), formattedStudyLength.getMinutesUnits());
    }

    /**
     * As with the other view classes here, JMustache resolves template names against these public
     * fields, so renaming a field changes what the template sees.
     */
    private class DisplayStudyPlan {
        public List<String> weekdays;
        public List<DisplayStudyPlanMonth> studyPlan;

        public DisplayStudyPlan() {
            weekdays = new ArrayList<>();
            studyPlan = new ArrayList<>();
        }
    }

    private class DisplayStudyPlanMonth {
        public String monthTitle;
        /**
         * Indexed [row][column], where column 0 is Monday.
         */
        public DisplayStudyPlanDay[][] days;

        public DisplayStudyPlanMonth(String monthTitle) {
            days = new DisplayStudyPlanDay[6][7];
            this.monthTitle = monthTitle;
        }
    }

    private class DisplayStudyPlanDay {
        public boolean isInCurrentMonth;
        public int date;
        /**
         * True for day numbers 10 and above, and exposed to the template next to date.
         */
        public boolean doubleDigit;
        public List<DisplayStudyPlanSession> studySessions;
        public List<String> exams;

        public DisplayStudyPlanDay(int date, boolean isInCurrentMonth) {
            this.date = date;
            this.isInCurrentMonth = isInCurrentMonth;
            this.doubleDigit = date >= 10;
            this.studySessions = new ArrayList<>();
            this.exams = new ArrayList<>();
        }
    }

    private class DisplayStudyPlanSession {
        public String subject;
        public String length;

        public DisplayStudyPlanSession(String subject, String length) {
            this.subject = subject;
            this.length = length;
        }
    }

    private class ExamsAndSessions {
        public List<Exam> exams;
        public List<ExamSession> sessions;

        public ExamsAndSessions() {
            exams = new ArrayList<>();
            sessions = new ArrayList<>();
        }
    }

}
