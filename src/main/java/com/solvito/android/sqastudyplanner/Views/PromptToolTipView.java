/*
 * A tooltip view whose clicks are passed to a listener that it keeps itself.
 */
package com.solvito.android.sqastudyplanner.Views;

import android.content.Context;
import android.view.View;

import com.nhaarman.supertooltips.ToolTipView;

public class PromptToolTipView extends ToolTipView {

    private OnToolTipViewClickedListener mListener;

    public PromptToolTipView(Context context) {
        super(context);
    }

    @Override
    public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
        super.setOnToolTipViewClickedListener(listener);
        // Kept here too, as onClick below reads this field rather than the base's.
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are passed on only when a listener was set; without one, a click does nothing
        // here.
        if (mListener != null) {
            mListener.onToolTipViewClicked(PromptToolTipView.this);
        }
    }
}
