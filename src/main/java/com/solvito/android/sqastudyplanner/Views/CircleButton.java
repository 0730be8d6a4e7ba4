/*
 * Lays out a centred vertical column holding a text label, with the label text and the minimum
 * size taken from XML attributes, and reports its measured size from those minimums rather than
 * from its content.
 */
package com.solvito.android.sqastudyplanner.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.R;

public class CircleButton extends LinearLayout {

	private Paint mPaintShape;
	private final String descriptionValue;
	private final TextView description;

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		LayoutInflater.from(context).inflate(R.layout.circle_button, this, true);

		description = (TextView) findViewById(R.id.circleBtnText);

		if(!isInEditMode()){
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.CircleButton, 0, 0);

			// Attribute index 0 gives the label text; the layout editor preview uses a fixed
			// placeholder instead.
			descriptionValue = typedArray.getString(0);
			// Both minimums read attribute index 2, with a default of 100 pixels.
			setMinimumWidth((int)typedArray.getDimension(2, 100));
			setMinimumHeight((int)typedArray.getDimension(2, 100));
		}else{
			descriptionValue = "Hello Text";
		}

		description.setText(descriptionValue);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The label must be measured too; without this it keeps a zero size and never shows.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// resolveSizeAndState keeps the minimum unless the parent limits it: an exact spec wins
		// outright, and an at-most spec of 80 against a minimum of 100 gives 80, flagged as too
		// small.
		setMeasuredDimension(
		    resolveSizeAndState(getMinimumWidth(), widthMeasureSpec, 0),
		    resolveSizeAndState(getMinimumHeight(), heightMeasureSpec, 0)
		);
	}
}
