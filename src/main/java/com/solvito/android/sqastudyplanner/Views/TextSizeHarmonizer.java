package com.solvito.android.sqastudyplanner.Views;

import android.view.View;
import android.widget.TextView;

import com.solvito.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class will ensure that several {@link AutoResizingTextWidget}s keep the same text size.
 */
public class TextSizeHarmonizer implements AutoTextResizer.Listener {

    /**
     * Log tag shared by every message this class writes.
     */
    private final static String TAG = Log.generateTag("sqastudyplanner", TextSizeHarmonizer.class);

    /**
     * Members in insertion order; both passes in textResized walk this list.
     */
    private List<AutoResizingTextWidget> autoResizingTextWidgets;

    public TextSizeHarmonizer() {
        autoResizingTextWidgets = new ArrayList<>();
    }

    /**
     * Creates a {@link TextSizeHarmonizer} for all the passed in {@link AutoResizingTextWidget}.
     *
     * @param autoResizingTextWidgets To be harmonized.
     */
    public static TextSizeHarmonizer createTextSizeHarmonizer(AutoResizingTextWidget ... autoResizingTextWidgets) {
        TextSizeHarmonizer textSizeHarmonizer = new TextSizeHarmonizer();

        for (int i = 0; i < autoResizingTextWidgets.length; i++ ) {
            AutoResizingTextWidget widget = autoResizingTextWidgets[i];
            textSizeHarmonizer.addAutoResizingTextWidget(widget);
        }

        return textSizeHarmonizer;
    }

    /**
     * Adds a {@link AutoResizingTextWidget} to be harmonized.
     * This registers the {@link TextSizeHarmonizer} on {@link AutoResizingTextWidget#getAutoTextResizer()} listener.
     *
     * @param autoResizingTextWidget To be harmonized.
     */
    public void addAutoResizingTextWidget(AutoResizingTextWidget autoResizingTextWidget) {
        autoResizingTextWidgets.add(autoResizingTextWidget);
        // Any member's resize now calls textResized, which re-harmonizes the whole group, not just
        // the widget that changed.
        autoResizingTextWidget.getAutoTextResizer().setListener(this);
    }

    @Override
    public void textResized(AutoResizingTextWidget autoResizingTextWidget) {
        // Zero means no valid widget seen yet. If none is valid it stays zero, and nothing is
        // applied because the second pass skips the same widgets.
        float smallestTextSize = 0;

        Iterator<AutoResizingTextWidget> iterator = autoResizingTextWidgets.iterator();
        while(iterator.hasNext()) {
            AutoResizingTextWidget currentAutoResizingTextWidget = iterator.next();
            TextView currentTextView = currentAutoResizingTextWidget.getTextView();

            if (!isWidgetValidForCalculations(currentAutoResizingTextWidget)) {
                continue;
            }

            // If it is first, just set text size
            if (smallestTextSize == 0) {
                // The first valid widget contributes its current text size; each later one
                // contributes its calculated maximum. With sizes 30, then maxima 24 and 28, the
                // result is 24.
                smallestTextSize = currentTextView.getTextSize();
            } else {
                // It is not first textView, so compare textSize and calculated size
                try {
                    // If the resizer throws, that widget is left out of the minimum and the
                    // running value is kept.
                    smallestTextSize = Math.min(smallestTextSize,
                            currentAutoResizingTextWidget.getAutoTextResizer().getCalculatedMaximumTextSize());
                } catch (Exception e) {
                    //One of the button texts has multiple spans
                    e.printStackTrace();
                    Log.e(TAG, "Attempt to harmonize on mutli-spanned string");
                }
            }
        }

        // Set this size to all the views
        Log.d(TAG, "textSize : size to apply to all valid views: " + smallestTextSize);
        iterator = autoResizingTextWidgets.iterator();
        while(iterator.hasNext()) {
            AutoResizingTextWidget currentAutoResizingTextWidget = iterator.next();

            if (!isWidgetValidForCalculations(currentAutoResizingTextWidget)) {
                continue;
            }

            // Only valid widgets get the shared size. Hidden or not-yet-resized ones keep their
            // own size.
            currentAutoResizingTextWidget.getAutoTextResizer().applyTextSize(smallestTextSize, false);
        }

    }

    /**
     * Valid means VISIBLE and already resized once. INVISIBLE and GONE widgets neither limit nor
     * receive the shared size.
     */
    private boolean isWidgetValidForCalculations(AutoResizingTextWidget currentAutoResizingTextWidget) {
        TextView currentTextView = currentAutoResizingTextWidget.getTextView();
        return (currentTextView.getVisibility() == View.VISIBLE && currentAutoResizingTextWidget.getAutoTextResizer().hasTextBeenResized());
    }

}
