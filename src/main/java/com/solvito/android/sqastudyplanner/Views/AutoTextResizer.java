package com.solvito.android.sqastudyplanner.Views;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvito.android.util.ScreenUtils;
import com.solvito.util.Log;

/** 
 * Provides measurement calculations on an AutoResizingTextWidget and resizes
 * the widget's TextView to fill the bounds.
 */
public class AutoTextResizer {
	private static final String TAG = Log.generateTag("Skyscanner",
            AutoTextResizer.class);

    public interface Listener {
        /** Called when the text of the widget has been resized. */
        public void textResized(AutoResizingTextWidget autoResizingTextWidget);
    }

    private Listener                 listener;
    private boolean                     textResizeApplied;
    private float                     desiredTextSize;
    private TextPaint                 textViewPaint;
    private boolean                     moreThanOneSpan;

    private AutoResizingTextWidget     autoResizingTextWidget;

    private TextView                 textView;
    /** Indicates the size of the text is currently being auto-resized. */
    private boolean                     isResizing;
    /**
     * Sentinel that getCalculatedMaximumTextSize returns until a resize has computed a size.
     */
    private static final int         NOT_CALCULATED_YET        = -4;
    static final int                 DEFAULT_MIN_TEXT_SIZE_PX  = 8;
    private int                         minTextSizePx             = DEFAULT_MIN_TEXT_SIZE_PX;
    private float                     calculatedMaximumTextSize = NOT_CALCULATED_YET;
    private int                         maxLines = 1;
    
    public AutoTextResizer(AutoResizingTextWidget autoResizingTextWidget) {
        this.autoResizingTextWidget = autoResizingTextWidget;

        textView = autoResizingTextWidget.getTextView();
        // A copy, so changing its size while measuring never changes the size the TextView draws
        // with.
        textViewPaint = new TextPaint(textView.getPaint());
    }

    /**
     * Returns the text size calculated by the last resize.
     * @throws Exception
     *             if the text has more than one span.
     */
    public float getCalculatedMaximumTextSize() throws Exception {
        if (moreThanOneSpan) {
            throw new Exception();
        }
        return calculatedMaximumTextSize;
    }

    /** Sets the text size that resizing starts shrinking from. */
    protected void setDesiredTextSize(float originalTextSize) {
        desiredTextSize = originalTextSize;
    }

    /** Re-copies the TextView's current paint for measuring. */
    void refreshTextPaint() {
        textViewPaint = new TextPaint(textView.getPaint());
    }
    
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Get the minimum resized text size, in pixels. */
    public float getMinTextSizePx() {
        return minTextSizePx;
    }

    public void setMinTextSizePx(int size) {
        // Zero or negative values are ignored and the previous minimum stays.
        if (size > 0) {
            minTextSizePx = size;
        }
    }
    
    public void setMaxLineCount(int maxLineCount) {
        this.maxLines = maxLineCount;
    }

    public boolean hasTextBeenResized() {
        return textResizeApplied;
    }
    
    void applyTextSize(float size, boolean fireListener) {
        autoResizingTextWidget.setResizedTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        if (fireListener) {
            listener.textResized(autoResizingTextWidget);
        }
    }

    /**
     * Resize the text to make it fit the TextView's bounds.
     */
    public void resizeTextToFitWidth() {
        // A resize changes the TextView's text and size itself, so a call that arrives while one
        // is running returns at once.
        if (isResizing)
            return;

        int displayWidth = textView.getMeasuredWidth();
        // Available width is the measured width minus total left and right padding, e.g. 300 - (16
        // + 16) = 268 px.
        int availableWidth = displayWidth -
                (textView.getTotalPaddingLeft() + textView.getTotalPaddingRight());

        resizeTextForAvailableWidth(availableWidth);
    }

    /** Resize the text to make it fit the TextView's bounds. */
    void resizeTextForAvailableWidth(int availableWidth) {
        CharSequence text = textView.getText();
        // Empty text or no usable width leaves everything unchanged, and isResizing is never set.
        if ((text == null) || (text.length() == 0) || (availableWidth <= 0)) {
            return;
        }

        isResizing = true;

        final float MIN_TEXT_SIZE = minTextSizePx;

        // Zero means no desired size yet. The first resize records the current size, so later
        // resizes start again from the original size instead of the already shrunk one.
        if (desiredTextSize == 0) {
            // save desired text size if it is the first time
            desiredTextSize = textView.getTextSize();
        }

        float startingTextSize = textView.getTextSize();

        // Plain text is measured as a whole. A SpannedString is shrunk span by span, because each
        // TextAppearanceSpan carries its own size.
        if (!(textView.getText() instanceof SpannedString)) {
            shrinkString(text, availableWidth);
        } else {
            shrinkSpannedString(availableWidth);
        }

        Log.v(TAG, "StartingTextSize: " + startingTextSize + " :: newTextSize: " + calculatedMaximumTextSize);
        
        // Don't set the text size again if it hasn't changed since the last resize.
        if ((startingTextSize != calculatedMaximumTextSize) || !textResizeApplied) {
            textResizeApplied = true;

            // At or below the minimum size the text is clamped and ellipsized.
            boolean isSingleLine = false;
            TextUtils.TruncateAt truncateEnd = null;
            // Here the computed size is clamped up to the minimum, and the text is ellipsized at
            // the end in case it still does not fit.
            if (calculatedMaximumTextSize <= MIN_TEXT_SIZE) {
                calculatedMaximumTextSize = MIN_TEXT_SIZE;

                // If the max line count was set to 1, set the single line flag. This is because
                // setSingleLine prevents manual lines from being applied. i.e. will remove \n's.
                // If it's set to 2 or more, we'll assume multi-line is okay.
                if(maxLines == 1){
                    isSingleLine = true;
                }else{
                    isSingleLine = false;
                }

                // if we're at code minimum, and still too big, ellipsize to fit!
                truncateEnd = TextUtils.TruncateAt.END;
            }

            autoResizingTextWidget.setResizedTextSize(TypedValue.COMPLEX_UNIT_PX, calculatedMaximumTextSize);

            if(isSingleLine){
                textView.setSingleLine(true);
            }else{
                textView.setMaxLines(maxLines);
            }
            
            // A null value clears any earlier ellipsizing once the text fits above the minimum
            // again.
            textView.setEllipsize(truncateEnd);

            // Only notify the listener when the size was actually applied.
            if (listener != null) {
                listener.textResized(autoResizingTextWidget);
            }
        }
        isResizing = false;
    }

    /** Shrink a straight string by trial and error. */
    private void shrinkString(CharSequence text, int availableWidth){
        final float MIN_TEXT_SIZE = minTextSizePx;

        // Shrinks in 1 px steps from the desired size. The loop stops at the first size that fits
        // or once the size reaches the minimum. E.g. 20 too wide, 19 fits: the result is 19.
        float newTextSize = desiredTextSize;
        float textWidth;
        do {
            textViewPaint.setTextSize(newTextSize);
            textWidth = ScreenUtils.textWidth(text, textViewPaint);
            if (textWidth > availableWidth) {
                newTextSize--;
            }
        } while (((textWidth > availableWidth)) && (newTextSize > MIN_TEXT_SIZE));

        calculatedMaximumTextSize = newTextSize;
    }

    /** Shrink every TextAppearanceSpan of a spanned string by trial and error. */
    @SuppressWarnings("deprecation")
    private void shrinkSpannedString(int availableWidth){
        SpannedString spannedString = (SpannedString)textView.getText();

        TextAppearanceSpan[] appSpans = spannedString.getSpans(0, textView.getText().length(), TextAppearanceSpan.class);

        SpannableStringBuilder textBuilder;

        float textWidth;
        boolean minTextReached;
        // Each pass applies the current span sizes, measures the result, then shrinks every span
        // by 1 px. It ends when the text fits or every span is at the minimum.
        do {
            textBuilder = applyNewTextSize(appSpans);
            // The text was just replaced, so the paint is copied again before measuring.
            refreshTextPaint();
            textWidth = getTextWidth(textBuilder, textViewPaint);
            minTextReached = reduceTextSize(appSpans);
        } while (((textWidth > availableWidth)) && !minTextReached);
    }

    /**
     * Replaces each span with a copy whose text size is one pixel smaller,
     * never going below the minimum size.
     * @param appSpans the spans to shrink, replaced in place
     * @return True if the text has reached its minimum size. False if otherwise.
     */
    private boolean reduceTextSize(TextAppearanceSpan[] appSpans){
        final float MIN_TEXT_SIZE = minTextSizePx;
        // Any span still above the minimum makes this false, so true means every span is at the
        // minimum. An empty array returns true.
        boolean hasReachedMinimumTextSize = true;

        for(int i = 0; i < appSpans.length; i++){
            TextAppearanceSpan span = appSpans[i];

            // After the loop this holds the last span's reduced size.
            calculatedMaximumTextSize = span.getTextSize() - 1;

            if(calculatedMaximumTextSize < MIN_TEXT_SIZE){
                calculatedMaximumTextSize = MIN_TEXT_SIZE;
            }else{
                hasReachedMinimumTextSize = false;
            }

            // The size is truncated to whole pixels.
            TextAppearanceSpan newSpan = new TextAppearanceSpan(span.getFamily(), 
                	span.getTextStyle(), (int)calculatedMaximumTextSize, span.getTextColor(), span.getLinkTextColor());

            // Replaced in place, so the next applyNewTextSize uses the smaller spans.
            appSpans[i] = newSpan;
        }

        return hasReachedMinimumTextSize;
    }

    /**
     * Applies each of the new text sizes (stored in the text span array) to
     * each of the original text spans. It then saves this in a spannable string
     * builder instance, this is then returned.
     * @param appSpans the spans carrying the new text sizes
     * @return A {@link SpannableStringBuilder} instance.
     */
    @SuppressWarnings("deprecation")
    private SpannableStringBuilder applyNewTextSize(TextAppearanceSpan[] appSpans){
        SpannableStringBuilder textBuilder = new SpannableStringBuilder(textView.getText());
        // All spans are dropped. Only TextAppearanceSpans come back, at their original ranges and
        // flags.
        textBuilder.clearSpans();

        TextAppearanceSpan[] textViewappSpans = ((SpannedString)textView.getText())
                .getSpans(0, textView.getText().length(), TextAppearanceSpan.class);

        for(int i = 0; i < textViewappSpans.length; i++){
            SpannedString textViewSpannedString = (SpannedString)textView.getText();
            TextAppearanceSpan textViewSpan = textViewappSpans[i];
            // Pairs by index, so appSpans must have one entry per TextAppearanceSpan, in the order
            // getSpans returns them.
            textBuilder.setSpan(appSpans[i],
                    textViewSpannedString.getSpanStart(textViewSpan),
                    textViewSpannedString.getSpanEnd(textViewSpan),
                    textViewSpannedString.getSpanFlags(textViewSpan));
        }

        textView.setText(textBuilder);

        return textBuilder;
    }

    /** Returns the summed width of all lines, once the text is laid out. */
    private float getTextWidth(CharSequence text, TextPaint paint) {
        // A 10000 px layout width stops ordinary text from wrapping, so summing the line widths
        // gives the width of each explicit line laid end to end.
        StaticLayout tempLayout = new StaticLayout(text, paint, 10000, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int numberOfLines = tempLayout.getLineCount();
        float textWidth = 0;

        for (int lineIndex = 0; lineIndex < numberOfLines; lineIndex++) {
            textWidth += tempLayout.getLineWidth(lineIndex);
        }
        return textWidth;
    }
}
