package com.solvito.android.sqastudyplanner.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text shrinks, through an {@link AutoTextResizer}, until it fits the view's width.
 */
public class AutoResizeTextView extends TextView implements AutoResizingTextWidget {

    private AutoTextResizer autoTextResizer;
    private boolean needsResize;

    public AutoResizeTextView(Context context) {
        super(context);
        autoTextResizer = new AutoTextResizer(this);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoTextResizer = new AutoTextResizer(this);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        autoTextResizer = new AutoTextResizer(this);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A new text of the same height would otherwise not be laid out again, nor resized.
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsResize) {
            autoTextResizer.resizeTextToFitWidth();
            // Cleared after the resize, because the resizer sets the text itself for spanned text.
            needsResize = false;
        }
    }

    @Override
    public void setResizedTextSize(int unit, float size) {
        setTextSize(unit, size);
    }

    @Override
    public TextView getTextView() {
        return this;
    }

    @Override
    public AutoTextResizer getAutoTextResizer() {
        return autoTextResizer;
    }
}
