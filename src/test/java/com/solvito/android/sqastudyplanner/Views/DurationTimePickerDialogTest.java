package com.solvito.android.sqastudyplanner.Views;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DurationTimePickerDialogTest {

	@Test
	public void handsBackThePickedHoursAndMinutes() {
		final int[] picked = new int[2];
		DurationTimePickerDialog dialog = new DurationTimePickerDialog(Robolectric.setupActivity(Activity.class),
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hours, int minutes) {
						picked[0] = hours;
						picked[1] = minutes;
					}
				}, 2, 15, true);
		dialog.show();

		dialog.updateTime(13, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertArrayEquals(new int[] {13, 5}, picked);
	}
}
