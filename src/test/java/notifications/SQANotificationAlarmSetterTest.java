/*
 * Checks that each plan build cancels the previous build's alarms before setting alarms for the
 * new dates, even though the old dates are not held in memory. planBuilt wires a
 * StudyPlanBuiltEventHandler to fresh collaborators over a fixed set of plan dates. Its
 * AlarmManager writes each call as text into calls. Only the "sqaPrefs" shared preferences carry
 * dates from one build to the next. The clock is fixed so that "today" is known.
 */
package notifications;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvito.android.sqastudyplanner.Notifications.SQAStringPersistor;

import data.Session;
import data.SessionAndExamData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import messagebus.events.StudyPlanBuiltEvent;
import messagebus.handlers.StudyPlanBuiltEventHandler;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import persistors.SQANotificationAlarmDatesPersistor;
import repositories.EntityLoaderDataRepository;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SQANotificationAlarmSetterTest
{
    /**
     * Each alarm call as text in call order: "cancel <code>" or "set <code> <time>".
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void releaseClock()
    {
        // Joda's clock is global, so it is set back to system time after each test.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void cancelsTheLastPlansAlarmsBeforeSettingTheNewOnesEvenAfterARestart()
    {
        // Fixed at 07:00 on the 10th.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2030, 3, 10, 7, 0).getMillis());
        // The day before today gets no alarm.
        planBuilt(new LocalDate(2030, 3, 9), new LocalDate(2030, 3, 10), new LocalDate(2030, 3, 12));
        // The first build's calls are dropped; only the second build's calls are checked.
        calls.clear();

        planBuilt(new LocalDate(2030, 3, 12), new LocalDate(2030, 3, 14));

        // Both dates the first build alarmed, the 10th and the 12th, are cancelled before any new
        // alarm is set. The 12th is in both plans, so it is cancelled and then set again. Request
        // codes are the dates as yyyyMMdd numbers, and each alarm is set for 08:00 local time.
        assertEquals(Arrays.asList("cancel 20300310", "cancel 20300312",
                "set 20300312 " + new DateTime(2030, 3, 12, 8, 0), "set 20300314 " + new DateTime(2030, 3, 14, 8, 0)),
                calls);
    }

    // Each build gets new collaborators, as a new process would; only "sqaPrefs" carries the dates.
    private void planBuilt(LocalDate... dates)
    {
        // LinkedHashSet keeps the given order, so the order of the set calls is predictable.
        final Set<LocalDate> planDates = new LinkedHashSet<>(Arrays.asList(dates));
        AlarmManager alarmManager = new AlarmManager()
        {
            @Override
            public void setAlarm(DateTime date, int requestCode)
            {
                calls.add("set " + requestCode + " " + date);
            }

            @Override
            public void cancelAlarm(int requestCode)
            {
                calls.add("cancel " + requestCode);
            }
        };
        // The same application context on each call, so the preferences file outlives every other
        // object between builds.
        Context context = RuntimeEnvironment.getApplication();
        // Handler chain: dates come from PlanDates; the setter cancels and sets alarms and keeps
        // the dates as JSON through the persistor into shared preferences.
        new StudyPlanBuiltEventHandler(new PlanDates(planDates), new SQANotificationAlarmSetter(alarmManager,
                new SQANotificationAlarmDatesPersistor(new ObjectMapper(), new SQAStringPersistor(
                        context.getSharedPreferences("sqaPrefs", Context.MODE_PRIVATE)))))
                .handle(new StudyPlanBuiltEvent(), StudyPlanBuiltEvent.class);
    }

    /**
     * Gives the plan dates through getSessionAndExamData; the other members return zero or null.
     */
    private static final class PlanDates implements EntityLoaderDataRepository
    {
        private final Set<LocalDate> dates;

        PlanDates(Set<LocalDate> dates)
        {
            this.dates = dates;
        }

        @Override
        public SessionAndExamData getSessionAndExamData()
        {
            return new SessionAndExamData(dates);
        }

        @Override
        public int getNumberOfExamsForToday()
        {
            return 0;
        }

        @Override
        public int getNumberOfSessionsForToday()
        {
            return 0;
        }

        @Override
        public Set<Session> sessions()
        {
            return null;
        }

        @Override
        public Set<Session> sessionsFor(LocalDate date)
        {
            return null;
        }

        @Override
        public Set<LocalDate> sessionDates()
        {
            return null;
        }
    }
}
