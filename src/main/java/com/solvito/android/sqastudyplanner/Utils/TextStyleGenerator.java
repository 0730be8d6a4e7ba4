/*
 * Contract for building styled CharSequences from one or two strings, using either a typeface
 * style constant or a text-appearance style resource.
 */
package com.solvito.android.sqastudyplanner.Utils;

public interface TextStyleGenerator {
    public CharSequence generateTwoTypefaceCharSequence(int firstStyle, int secondStyle, String firstText, String secondText);
    public CharSequence generateTwoStyleCharSequence(int firstStyle, int secondStyle, String firstText, String secondText);
    public CharSequence generateOneStyleCharSequence(int style, String text);
}
