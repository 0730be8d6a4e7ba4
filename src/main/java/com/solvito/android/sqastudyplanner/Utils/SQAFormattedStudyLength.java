/*
 * Splits a study length in minutes into two-digit hour and minute strings with short unit labels
 * from resources. Both the text and the units stay empty for a part that is zero.
 */
package com.solvito.android.sqastudyplanner.Utils;

import android.content.Context;

import com.solvito.android.sqastudyplanner.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SQAFormattedStudyLength {
    String hoursText = "";
    String hoursUnits = "";
    String minutesText = "";
    String minutesUnits = "";

    public SQAFormattedStudyLength(Context context, int studyLength) {
        NumberFormat df = DecimalFormat.getInstance();
        // At most two integer digits are kept, so an hour count above 99 loses its leading digits:
        // 6000 minutes gives 100 hours, shown as "00".
        df.setMaximumIntegerDigits(2);
        df.setMinimumIntegerDigits(2);
        df.setRoundingMode(RoundingMode.DOWN);

        // For 125 minutes this gives hours 2 and minutes 5, formatted "02" and "05". For 60 it
        // gives "01" with empty minute fields, and 0 leaves all four fields empty.
        int hours = studyLength / 60;
        if (hours > 0) {
            hoursText = df.format(hours);
            hoursUnits = context.getString(R.string.hours_short);
        }

        int minutes = studyLength % 60;
        if (minutes > 0) {
            minutesText = df.format(minutes);
            minutesUnits = context.getString(R.string.minutes_short);
        }
    }

    public String getHoursText() {
        return hoursText;
    }

    public String getHoursUnits() {
        return hoursUnits;
    }

    public String getMinutesText() {
        return minutesText;
    }

    public String getMinutesUnits() {
        return minutesUnits;
    }
}
