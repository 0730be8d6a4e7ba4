/*
 * Holds the text and display options of one tutorial message, and builds a styled copy of the
 * message in which the listed emphasised words are bold.
 */
package com.solvito.android.sqastudyplanner.Model;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.Arrays;

public class Tutorial {
	
	public String[] emphasisedWords;
	public boolean willAllowTouchesBehind = false;
	private String title;
	private String message;
	public String previousText;
	public String nextText;
	
	public boolean hasNextOption = true;
	public boolean hasPreviousOption = false;
	public boolean hasProgressView = false;
	public boolean hasProgressCancel = true;
	

	public Tutorial(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public String getTitle() {
		return title;
	}
	
	public String getMessage() {
		return message;
	}
	
	public SpannableString getStyledMessageText() {
		SpannableString styledText = new SpannableString(message);
		
		if (emphasisedWords == null) return styledText;
		
		// Splits on spaces, commas and periods, then bolds each listed word at the first
		// occurrence found by indexOf. For example, "Tap Next, then Done." with "Next" listed
		// bolds characters 4 to 8.
		String[] parsedMessage = message.split("[ ,.]");
		
		for (String word : parsedMessage) {
			if (Arrays.asList(emphasisedWords).contains(word)) {
				int indexOfWord = styledText.toString().indexOf(word);
				styledText.setSpan(new StyleSpan(Typeface.BOLD), indexOfWord, indexOfWord+word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		return styledText;
	}

}
