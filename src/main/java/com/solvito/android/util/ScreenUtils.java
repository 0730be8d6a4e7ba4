/*
 * Static screen helpers that measure the unwrapped width of styled text and tell whether the
 * device is in landscape.
 */
package com.solvito.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Layout;
import android.text.TextPaint;

public class ScreenUtils {

    /**
     * The width of the text on one line, spans included.
     */
    public static float textWidth(CharSequence text, TextPaint paint) {
        return Layout.getDesiredWidth(text, paint);
    }

    public static boolean isInLandscapeOrientation(Context context) {
        // Square or undefined orientation counts as not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
