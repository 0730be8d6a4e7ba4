/*
 * Performs the same two-part join as SQATwoStyleCharSequence, but marks each part with a StyleSpan
 * typeface style such as Typeface.BOLD or Typeface.ITALIC, so no Context is needed.
 */
package com.solvito.android.sqastudyplanner.Utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

public class SQATwoTypefaceCharSequence {
    private int firstStyle;
    private int secondStyle;
    private String firstText;
    private String secondText;

    public SQATwoTypefaceCharSequence(int firstStyle, int secondStyle, String firstText, String secondText) {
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
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of a part from taking that
     * part's style. concat preserves both spans, for instance bold over "Due " (0–4) and normal
     * over "Friday" (4–10).
     */
    public CharSequence getFormattedText() {
        SpannableString sFirstString = new SpannableString(getFirstText());
        SpannableString sSecondString = new SpannableString(getSecondText());

        sFirstString.setSpan(new StyleSpan(firstStyle), 0, sFirstString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sSecondString.setSpan(new StyleSpan(secondStyle), 0, sSecondString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return TextUtils.concat(sFirstString, sSecondString);
    }
}
