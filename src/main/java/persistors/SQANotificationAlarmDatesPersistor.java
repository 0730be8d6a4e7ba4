/*
 * Stores the reminder days as JSON under one key of a string store. saveDates replaces the whole
 * list. loadDates reads the list back in saved order, and an empty stored string means no days.
 */
package persistors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Keeps the days that have a reminder alarm as a JSON array of "yyyy-MM-dd" strings.
 */
public final class SQANotificationAlarmDatesPersistor
{
    private static final String KEY = "notificationAlarmDates";

    private final ObjectMapper mapper;
    private final StringPersistor persistor;

    public SQANotificationAlarmDatesPersistor(ObjectMapper mapper, StringPersistor persistor)
    {
        this.mapper = mapper;
        this.persistor = persistor;
    }

    public Set<LocalDate> loadDates()
    {
        Set<LocalDate> dates = new LinkedHashSet<>();
        String json = persistor.getString(KEY);
        // An empty string counts as no days saved, and parsing is skipped.
        if (json.isEmpty())
        {
            return dates;
        }
        try
        {
            for (String date : mapper.readValue(json, String[].class))
            {
                // Reads back the ISO yyyy-MM-dd form that saveDates writes with toString.
                dates.add(LocalDate.parse(date));
            }
        }
        catch (JsonProcessingException e)
        {
            // Corrupt stored JSON is rethrown unchecked rather than treated as empty.
            throw new RuntimeException(e);
        }
        return dates;
    }

    public void saveDates(Set<LocalDate> dates)
    {
        List<String> json = new ArrayList<>();
        for (LocalDate date : dates)
        {
            json.add(date.toString());
        }
        SharedPrefsEditor editor = persistor.edit();
        try
        {
            editor.putString(KEY, mapper.writeValueAsString(json));
        }
        catch (JsonProcessingException e)
        {
            throw new RuntimeException(e);
        }
        // An empty set is committed too, as "[]", which loadDates reads back as no days, so the
        // old dates are cleared.
        editor.commit();
    }
}
