/*
 * Checks that AutoResizeTextView lowers its text size until a long string fits a 200-pixel width,
 * and goes back to its set size for a short one. It runs in a plain Robolectric activity with
 * native graphics, so measureText gives real widths.
 */
package com.solvito.android.sqastudyplanner.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {

	@Test
	public void shrinksTextThatDoesNotFitAndRestoresTextThatDoes() {
		AutoResizeTextView view = new AutoResizeTextView(Robolectric.setupActivity(Activity.class));
		// The size is set in pixels, so getTextSize can be compared directly with 40.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);

		view.setText("A subject name far too long for its cell");
		layOut(view, 200);
		assertTrue(view.getTextSize() < 40);
		// At the smaller size, the measured width of the whole text must not exceed the 200 pixels
		// given to layout.
		assertTrue(view.getPaint().measureText(view.getText().toString()) <= 200);

		// A recycled row showing a short name gets the full size back.
		view.setText("Maths");
		layOut(view, 200);
		assertEquals(40f, view.getTextSize(), 0f);
	}

	/**
	 * An exact width and an unspecified height, then layout at the measured height, as a parent
	 * row would give it.
	 */
	private static void layOut(View view, int width) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, width, view.getMeasuredHeight());
	}
}
