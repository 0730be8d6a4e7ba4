package com.solvito.android.sqastudyplanner.Views;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Picks a study length rather than a time of day: the listener receives the picked hours and
 * minutes as they are. The Holo dialog theme gives hour and minute spinners instead of a clock face.
 */
public class DurationTimePickerDialog extends TimePickerDialog {

    public DurationTimePickerDialog(Context context, OnTimeSetListener listener, int hours, int minutes, boolean is24HourView) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, listener, hours, minutes, is24HourView);
    }
}
