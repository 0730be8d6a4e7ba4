/*
 * Holds two strings, each with its own text-appearance style resource, and joins them into one
 * CharSequence in which each part keeps its own appearance. The Context is needed to resolve the
 * style resources into TextAppearanceSpan objects.
 */
package com.solvito.android.sqastudyplanner.Utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

public class SQATwoStyleCharSequence {
    private Context context;
    private int firstStyle;
    private int secondStyle;
    private String firstText;
    private String secondText;

    public SQATwoStyleCharSequence(Context context, int firstStyle, int secondStyle, String firstText, String secondText) {
        this.context = context;
        this.firstStyle = firstStyle;
        this.secondStyle = secondStyle;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public String getFirstText() {
        return this.firstText;
    }

    public String getSecondText() { return this.secondText; }

    /**
     * Each span is attached to its own SpannableString before joining. TextUtils.concat copies
     * spans from Spanned inputs, so the first style covers exactly the first text and the second
     * starts right after it. With "12" and " days", the first span covers 0–2 and the second
     * covers 2–7 in the result.
     */
    public CharSequence getFormattedText() {
        SpannableString sFirstString = new SpannableString(getFirstText());
        SpannableString sSecondString = new SpannableString(getSecondText());

        sFirstString.setSpan(new TextAppearanceSpan(context, firstStyle), 0, sFirstString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sSecondString.setSpan(new TextAppearanceSpan(context, secondStyle), 0, sSecondString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return TextUtils.concat(sFirstString, sSecondString);
    }
}
