/*
 * Implements TextStyleGenerator by handing the two-part cases to SQATwoTypefaceCharSequence and
 * SQATwoStyleCharSequence and styling single strings itself. Typeface variants take StyleSpan
 * style constants. The other variants take text-appearance style resources, resolved through the
 * stored Context.
 */
package com.solvito.android.sqastudyplanner.Utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

public class SQATextStyleGenerator implements TextStyleGenerator {
    private Context context;

    public SQATextStyleGenerator(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence generateTwoTypefaceCharSequence(int firstStyle, int secondStyle, String firstText, String secondText) {
        // Needs no Context, since StyleSpan takes only a typeface style such as Typeface.BOLD.
        SQATwoTypefaceCharSequence twoTypefaceCharSequence = new SQATwoTypefaceCharSequence(firstStyle, secondStyle, firstText, secondText);
        return twoTypefaceCharSequence.getFormattedText();
    }

    @Override
    public CharSequence generateTwoStyleCharSequence(int firstStyle, int secondStyle, String firstText, String secondText) {
        SQATwoStyleCharSequence twoStyleCharSequence = new SQATwoStyleCharSequence(context, firstStyle, secondStyle, firstText, secondText);
        return twoStyleCharSequence.getFormattedText();
    }

    @Override
    public CharSequence generateOneStyleCharSequence(int style, String text) {
        SpannableString spannableString = new SpannableString(text);
        // The span covers the whole text, from 0 to its length. The text must be non-null because
        // its length is read here.
        spannableString.setSpan(new TextAppearanceSpan(context, style), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}
