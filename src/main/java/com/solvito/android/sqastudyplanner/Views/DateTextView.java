/*
 * Shows a date as day-and-month text plus the year, each in its own text style, or a fallback text
 * in a third style when no date is given. setDate formats and stores the parts, then
 * updateDateDisplay rebuilds a reused builder and sets it as the view's text.
 */
package com.solvito.android.sqastudyplanner.Views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.SQATextStyleGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A TextView that knows how to correctly display a Date as formatted text
 */
public class DateTextView extends AutoResizeTextView {
    SQATextStyleGenerator textStyleGenerator;
    private SpannableStringBuilder spannable;
    private String alternate;
    private String dayMonth;
    private String year;

    public DateTextView(Context context) {
        super(context);
    }

    public DateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDate(Date theDate, String nullAlternateText){
        // The day is two digits followed by the short month name, in the default locale; the year
        // pattern starts with a space so the two parts join with a gap.
        SimpleDateFormat dMyFormat = new SimpleDateFormat("dd MMM");
        SimpleDateFormat yFormat = new SimpleDateFormat(" yyyy");

        if(theDate != null){
            dayMonth = dMyFormat.format(theDate);
            year = yFormat.format(theDate);
        }else{
            dayMonth = null;
            year = null;
        }

        alternate = nullAlternateText;

        updateDateDisplay();
    }

    private void updateDateDisplay(){
        if(spannable == null){
            spannable = new SpannableStringBuilder();
        }else{
            spannable.clear();
        }

        textStyleGenerator = new SQATextStyleGenerator(getContext());

        // setDate sets both parts or neither, so this checks whether a date was given.
        if(dayMonth != null || year != null){
            spannable.append(textStyleGenerator.generateTwoStyleCharSequence(R.style.DateDayMonth, R.style.DateYear, dayMonth, year));
        }else{
            spannable.append(textStyleGenerator.generateOneStyleCharSequence(R.style.DateAlternate, alternate));
        }

        setText(spannable);
    }
}
