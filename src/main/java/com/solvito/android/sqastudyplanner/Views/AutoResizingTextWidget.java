package com.solvito.android.sqastudyplanner.Views;

import android.widget.TextView;

/**
 * A widget to be used in conjunction with {@link AutoTextResizer} that exposes the TextView
 * which will be subject to resizing.
 */
public interface AutoResizingTextWidget {

    /** Set the textsize for the TextView which will be resized. */
    public void setResizedTextSize(int unit, float size);

    /** Return the TextView to be resized. */
    public TextView getTextView();

    /** Return the AutoTextResizer reference stored in the widget. */
    public AutoTextResizer getAutoTextResizer();
}
