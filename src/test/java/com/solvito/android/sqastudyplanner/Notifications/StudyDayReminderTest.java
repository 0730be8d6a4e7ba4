/*
 * Checks that a built study plan sets a reminder alarm at 08:00 on each day that has a session or
 * an exam. Firing one posts a notification counting that day's sessions and exams. Tapping the
 * notification opens My Plan, whose edit bar then opens and closes. The clock is fixed through
 * Joda's DateTimeUtils at the start of the test and released after it by releaseClock. Days are
 * offsets from FIRST_DAY through day, and at8 gives the expected alarm time for a day.
 */
package com.solvito.android.sqastudyplanner.Notifications;

import com.solvito.android.sqastudyplanner.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.solvito.android.sqastudyplanner.Activities.MainActivity;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Fragments.MyPlanFragment;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.ExamSession;
import com.solvito.android.sqastudyplanner.Model.StudyPlan;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.R;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import messagebus.SQAMessageBus;
import messagebus.events.StudyPlanBuiltEvent;
import messagebus.sender.EventSender;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class StudyDayReminderTest extends AppTestCase
{
    @After
    public void releaseClock()
    {
        // The fixed clock is process-wide, so without this it would carry into later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void aBuiltPlanSetsAnAlarmForEachStudyOrExamDayAndTheAlarmsNotificationOpensMyPlan()
    {
        // Now is 07:00 on day 0, so that day's 08:00 alarm is still ahead.
        DateTimeUtils.setCurrentMillisFixed(day(0).toDateTime(new LocalTime(7, 0)).getMillis());
        Context context = RuntimeEnvironment.getApplication();
        Exam maths = saveExam("Maths", day(4).toDateTime(new LocalTime(9, 0)));
        // English's exam falls on day 0 and Maths' on day 4, so exam days add day 4 to the study
        // days 0 and 2.
        Exam english = saveExam("English", day(0).toDateTime(new LocalTime(13, 0)));
        // Two subjects on the first day, since one subject's sessions on a day count as one.
        saveSession(maths, 0);
        saveSession(english, 0);
        // Study days are 0 (two sessions) and 2, so alarms are expected on days 0, 2 and 4.
        saveSession(maths, 2);
        // Saved as a plan build saves it, so My Plan shows the plan rather than rebuilding it.
        EntityLoader loader = EntityLoader.getInstance();
        StudyPlan plan = loader.getStudyPlan();
        plan.subjectsFingerprint = loader.getSubjects().fingerprint();
        plan.studyBlocksFingerprint = loader.getStudyBlocks().fingerprint();
        loader.saveStudyPlan(plan);

        new EventSender(SQAMessageBus.getMessageBus()).sendEventOnSuccess(true, new StudyPlanBuiltEvent());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Compared as distinct times: handlers subscribed by earlier tests' apps stay on the shared bus.
        Set<Long> alarmTimes = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            alarmTimes.add(alarm.triggerAtTime);
        }
        assertEquals(new TreeSet<>(Arrays.asList(at8(0), at8(2), at8(4))), alarmTimes);

        // The text checked below is day 0's: two sessions plus the English exam.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();

        Notification notification = shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Today you have 2 study sessions and 1 exam.", notification.tickerText);
        // The tap's saved intent carries the flag that makes MainActivity open on My Plan.
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent()
                .getBooleanExtra(NotificationAlarmReceiver.EXTRA_OPEN_ON_MY_PLAN, false));

        // The tap opens My Plan (no screen stored yet), and its edit bar's Cancel and Done reach it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyPlanFragment);
        View editBar = activity.findViewById(R.id.editBtnLayout);
        // Each pass opens edit mode with the menu item and closes it with one button; Cancel is
        // tried first, then Done.
        for (int button : new int[] {R.id.editBtnCancel, R.id.editBtnDone})
        {
            shadowOf(activity).clickMenuItem(R.id.action_edit_my_plan);
            assertEquals(View.VISIBLE, editBar.getVisibility());
            activity.findViewById(button).performClick();
            assertEquals(View.GONE, editBar.getVisibility());
        }
    }

    /**
     * Each exam is named "Final" and gets a new subject of its own.
     */
    private static Exam saveExam(String subjectName, DateTime date)
    {
        Subject subject = new Subject(subjectName);
        EntityLoader.getInstance().saveSubject(subject);
        Exam exam = new Exam("Final", date.toDate(), subject);
        EntityLoader.getInstance().saveExam(exam);
        return exam;
    }

    private static void saveSession(Exam exam, int day)
    {
        // One 60-minute session on the given day, linked to the exam and its subject.
        EntityLoader.getInstance().saveExamSession(new ExamSession(day(day).toDate(),
                exam.getSubject(), 60, exam));
    }

    // Days counted from a week ahead, so that the plan is still to come whenever the test runs.
    private static final LocalDate FIRST_DAY = new LocalDate().plusWeeks(1);

    /**
     * FIRST_DAY is taken once, from the system clock when the class loads, before the test fixes
     * the time.
     */
    private static LocalDate day(int day)
    {
        return FIRST_DAY.plusDays(day);
    }

    private static long at8(int day)
    {
        // Uses the JVM's default time zone, like the alarms' expected times.
        return day(day).toDateTime(new LocalTime(8, 0)).getMillis();
    }
}
