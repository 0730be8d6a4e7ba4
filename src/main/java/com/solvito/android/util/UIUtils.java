package com.solvito.android.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class UIUtils {

    // Hide constructor
    private UIUtils() {
    }

    /**
     * Determines whether the motion event falls within the bounds of the view,
     * widened on every side by the scaled touch slop.
     *
     * @param ctx - context used to look up the touch slop
     * @param point - MotionEvent
     * @param view - the view which could be of interest to the motion event
     * @return true if the view is an area of interest on the motion event
     */
    public static boolean isMotionEventInView(Context ctx, MotionEvent point, View view) {
        int top = view.getTop();
        int right = view.getRight();
        int bottom = view.getBottom();
        int left = view.getLeft();
        final float x = point.getX();
        final float y = point.getY();
        int touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();

        // x and y are treated as local to the view, so the accepted range is its own width and
        // height widened by the slop: width 100 and slop 8 accept x from -8 up to, but not
        // including, 108.
        return (x >= -touchSlop && y >= -touchSlop && x < (right - left + touchSlop)
                && y < (bottom - top + touchSlop));
    }
}
