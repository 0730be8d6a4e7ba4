/*
 * A tooltip container that creates a PromptToolTipView for each tooltip it shows, instead of the
 * library's default view.
 */
package com.solvito.android.sqastudyplanner.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

public class PromptToolTipRelativeLayout extends ToolTipRelativeLayout {
    public PromptToolTipRelativeLayout(Context context) {
        super(context);
    }

    public PromptToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromptToolTipRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
        // The new view is bound to the tooltip and its anchor view before it is added as a child.
        // It is returned so callers can attach a click listener.
        final PromptToolTipView result = new PromptToolTipView(this.getContext());
        result.setToolTip(toolTip, view);
        this.addView(result);
        return result;
    }
}
