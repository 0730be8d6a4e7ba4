/*
 * Shows a minute count as hours and minutes, each number styled separately from its unit, with one
 * style pair while the view is enabled and another while it is disabled. setDuration splits the
 * count and builds the text, and setEnabled rebuilds it with the matching pair. Both paths fill
 * the same reused builder and then replace the shown text.
 */
package com.solvito.android.sqastudyplanner.Views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.SQATextStyleGenerator;

public class DurationTextView extends AutoResizeTextView {

    SQATextStyleGenerator textStyleGenerator;

    private SpannableStringBuilder spannable;
    private long duration;
    private int hours;
    private int minutes;

    /**
     * These are style resource ids for numbers and units. The setters below only change which ids
     * the next setDuration or setEnabled call uses; they do not restyle the current text.
     */
    private int valueEnabledStyle   = R.style.CellValueEnabled;
    private int unitEnabledStyle    = R.style.CellUnitEnabled;
    private int valueDisabledStyle  = R.style.CellValueDisabled;
    private int unitDisabledStyle   = R.style.CellUnitDisabled;

    public DurationTextView(Context context) {
        super(context);
    }

    public DurationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DurationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDuration(long duration){
        this.duration = duration;
        setHours(duration);
        setMinutes(duration);

        // Built with the styles of the view's enabled state.
        if(isEnabled()){
            generateEnabledSpannable();
        }else{
            generateDisabledSpannable();
        }
        setText(spannable);
    }

    /**
     * The base updates the state first, so the rebuilt text uses the style pair of the new state.
     */
    @Override
    public void setEnabled(boolean en) {
        super.setEnabled(en);

        // Rebuilds the shared builder with the matching styles and shows it.
        if(en){
            generateEnabledSpannable();
        }else{
            generateDisabledSpannable();
        }
        setText(spannable);
    }

    private void generateEnabledSpannable(){
        if(spannable == null){
            spannable = new SpannableStringBuilder();
        }else{
            spannable.clear();
        }

        textStyleGenerator = new SQATextStyleGenerator(getContext());

        // The hours part is shown when there are hours, or when there are no minutes, so a zero
        // duration still shows 00 with the hours unit. A value of 45 shows only minutes, and 120
        // shows only hours.
        if(hours != 0 || minutes == 0){
            spannable.append(textStyleGenerator.generateTwoStyleCharSequence(valueEnabledStyle, unitEnabledStyle, formatTimeString(hours), getContext().getString(R.string.hours_short) + " "));
        }

        if(minutes != 0){
            spannable.append(textStyleGenerator.generateTwoStyleCharSequence(valueEnabledStyle, unitEnabledStyle, formatTimeString(minutes), getContext().getString(R.string.minutes_short)));
        }
    }

    /**
     * Mirrors the enabled builder, but with the disabled style pair.
     */
    private void generateDisabledSpannable(){
        if(spannable == null){
            spannable = new SpannableStringBuilder();
        }else{
            spannable.clear();
        }

        textStyleGenerator = new SQATextStyleGenerator(getContext());

        if(hours != 0 || minutes == 0){
            spannable.append(textStyleGenerator.generateTwoStyleCharSequence(valueDisabledStyle, unitDisabledStyle, formatTimeString(hours), getContext().getString(R.string.hours_short) + " "));
        }

        if(minutes != 0){
            spannable.append(textStyleGenerator.generateTwoStyleCharSequence(valueDisabledStyle, unitDisabledStyle, formatTimeString(minutes), getContext().getString(R.string.minutes_short)));
        }
    }

    private void setMinutes(long duration){
        // The cast binds before the operator, so the count is narrowed to int first. For 135, this
        // gives 15 minutes, and the hours below give 2.
        minutes = (int)duration % 60;
    }

    private void setHours(long duration){
        hours = (int)duration / 60;
    }

    /**
     * Pads to two digits, so 5 becomes 05; values of 100 or more keep all their digits.
     */
    private String formatTimeString(int time){
        return String.format("%02d", time);
    }

    // --------------------------------------------------------
    // Style methods
    // --------------------------------------------------------
    public void setValueEnabledStyle(int valueEnabledStyle){
        this.valueEnabledStyle = valueEnabledStyle;
    }

    public void setUnitEnabledStyle(int unitEnabledStyle){
        this.unitEnabledStyle = unitEnabledStyle;
    }

    public void setValueDisabledStyle(int valueDisabledStyle){
        this.valueDisabledStyle = valueDisabledStyle;
    }

    public void setUnitDisabledStyle(int unitDisabledStyle){
        this.unitDisabledStyle = unitDisabledStyle;
    }
}
