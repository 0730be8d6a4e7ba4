package com.solvito.android.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;

import com.solvito.android.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextTruncator takes in text with the following simple html markup: {@code <t>} and {@code </t>}
 * at either side of some overly-long snippet of text which needs truncating; sometimes, if the text
 * is merely slightly too long, resizing the text ({@code <r>} and {@code </r>}) can be a better
 * option.
 * 
 */
public class TextTruncator extends TextManipulator<TextTruncator.TextRow, TextTruncator.TextSection> {

	private static final String TAG = "TextTruncator";

	/**
	 * Index of 't' in getSpecialChars(); the two indices must stay in step with that array's
	 * order.
	 */
	private static final int INDEX_SPECIAL_CHARACTER_TRUNCATE = 0;
	private static final int INDEX_SPECIAL_CHARACTER_RESIZE = 1;

	/**
	 * Floor for the resize loop, and the text size used when a resized section falls back to
	 * truncation.
	 */
	private static final int MIN_RESIZE_TEXT_SIZE = 8;

	private CharSequence nonTruncatedText;
	private CharSequence truncatedText;

	private TextPaint textPaintResizable;
	private int resizableTextSize;

	/**
	 * The minimum width above that required to for this TextTruncator to return its given text un-
	 * truncated, if the same TextPaint is received: this saves re-rendering text that has already
	 * been truncated appropriately. It only increases from a standard-state of 1.0f.
	 */
	private float widthRequiredToRenderTruncatedText = 1.0f;

	/**
	 * The text paint last passed to this instance, stored solely to compare against the next text
	 * paint, and determine whether the minimum required width which the last truncated text
	 * required, can be relied upon: this assumption is false for a null param, a different TextSize
	 * or a different Typeface.
	 */
	private TextPaint textPaint;

	/**
	 * False only after lazy construction, until the first call that needs the parsed rows.
	 */
	private boolean textLoaded = false;

	/**
	 * Instantiate a Text Truncator and, if you desire (for instance, for a ListView, or similar
	 * lazy-loaded Adapter) you can set {@code lazyLoad} flag as {@code true} and the given
	 * {@code sourceText} will not be parsed until you explicitly call {@link #getTruncatedText}.
	 */
	public TextTruncator(String sourceText, boolean lazyLoad) {
		super(sourceText, lazyLoad);

		if (!lazyLoad) {
			textLoaded = true;
		}
	}

	/**
	 * Instantiate a Text Truncator which loads its {@code sourceText}, preparing for immediate use.
	 */
	public TextTruncator(String sourceText) {
		this(sourceText, false);
	}

	@Override
	protected void setFieldsOnRowForSection(TextRow row, TextSection section) {

		// These counts decide whether a resize pass is tried and how many ways the spare width is
		// split.
		if (section.truncate) {
			row.numberOfTruncatableSections++;
		}
		if (section.resizable) {
			row.numberOfResizableSections++;
		}
	}

	@Override
	List<TextRow> initRows() {
		return new ArrayList<TextRow>();
	}

	@Override
	TextRow initNewRow() {
		return new TextRow();
	}

	@Override
	TextSection initSection(StringBuilder sectionText, int characterMarkupMatch) {
		TextSection textSection = new TextSection();

		// A section matches at most one marker; unmarked sections get neither flag and count as
		// fixed width.
		textSection.truncate = (characterMarkupMatch == INDEX_SPECIAL_CHARACTER_TRUNCATE);
		textSection.resizable = (characterMarkupMatch == INDEX_SPECIAL_CHARACTER_RESIZE);

		textSection.text = sectionText.toString();

		return textSection;
	}

	@Override
	char[] getSpecialChars() {
		// Order fixes the INDEX_SPECIAL_CHARACTER_* values: 't' is 0, 'r' is 1.
		return new char[] { 't', 'r' };
	}

	/**
	 * Initialise, if necessary, and return the non-truncated version of this Truncator's source
	 * text; that is to say, the original text with HTML markup removed.
	 */
	public CharSequence getNonTruncatedText() {
		if (nonTruncatedText == null) {
			nonTruncatedText = Html.fromHtml(originalMarkup);
		}
		return nonTruncatedText;
	}

	/**
	 * Suffix method for {@link #getTruncatedText(TextPaint, float)} with a wrapped answer for
	 * auto-init of the final text paint variable. For convenience.
	 */
	public CharSequence getTruncatedText(Typeface typeFace, float textSize, float maxWidth) {
		// A fresh paint is built on every call, so the cache in getTruncatedText only holds
		// because it compares typeface and size, not references.
		Paint textPaint = new Paint();
		textPaint.setTypeface(typeFace);
		textPaint.setTextSize(textSize);

		TextPaint wrapper = new TextPaint(textPaint);

		return getTruncatedText(wrapper, maxWidth);
	}

	/**
	 * <p>
	 * Get the truncated text, based on a given {@link TextPaint}, {@code textPaint}, and a
	 * {@code maxWidth} within which the generated text must fit.
	 * </p>
	 * <p>
	 * <strong>Beware:</strong> Subsequent calls to this method will re-use the value previously
	 * calculated, unless:
	 * <ul>
	 * <li>The {@code maxWidth} passed in, is less than that which is actually required to render
	 * the previous text truncated against an identical {@code textPaint}; or</li>
	 * <li>The textPaint is different to the previous call to this Truncator. That is to say, only
	 * {@link android.graphics.Typeface} and text size values can be relied upon to detect an actual
	 * change in the text paint (works as expected also for a <code>null</code> reference, but if
	 * some less detectable change has been made to the TextPaint since the last use but it is passed
	 * with the same reference, then this Truncator cannot respond accordingly: make a copy of the
	 * TextPaint before making such changes and pass it back when it is to be used again).</li>
	 * </ul>
	 * </p>
	 * <p>
	 * If both of the above criteria are false, the previously generated truncated text will be
	 * re-used, as rendering this text again will yield the same result. If, however, this call
	 * requires generation of the truncated text, the result will be {@link Spanned}.
	 * </p>
	 * 
	 * @return The truncated text as a CharSequence.
	 */
	public CharSequence getTruncatedText(TextPaint textPaint, float maxWidth) {

		// Regenerate when nothing is cached, when a non-zero width is narrower than the widest row
		// last rendered, or when the paint differs. A maxWidth of 0 never counts as narrower.
		if (truncatedText == null
				|| ((widthRequiredToRenderTruncatedText > maxWidth) && maxWidth != 0)
				|| !areTextPaintsEqual(this.textPaint, textPaint)) {

			if (textPaintResizable == null) {
				textPaintResizable = new TextPaint();
			}

			// Resizing works on this copy so the caller's paint keeps its size.
			textPaintResizable.set(textPaint);
			// Fractional sizes are dropped, e.g. 14.5 becomes 14.
			resizableTextSize = (int) textPaint.getTextSize();

			this.textPaint = textPaint;

			if (maxWidth == 0) {
				truncatedText = "";
			}

			// If the whole text fits, ellipsize hands back text equal to the input, and no markup
			// parsing is needed. This call also fills nonTruncatedText before the comparison
			// below. This path sets widthRequiredToRenderTruncatedText to the text's own width.
			CharSequence fineSolution = TextUtils.ellipsize(getNonTruncatedText(), textPaint, maxWidth,
				TextUtils.TruncateAt.END);
			if (fineSolution.equals(nonTruncatedText)) {
				widthRequiredToRenderTruncatedText = ScreenUtils.textWidth(nonTruncatedText, textPaint);
				truncatedText = nonTruncatedText;
				return truncatedText;
			}

			if (!textLoaded) {
				parseMarkup();
				textLoaded = true;
			}

			SpannableStringBuilder ssb = new SpannableStringBuilder();

			for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {

				TextRow textRow = rows.get(rowIndex);
				// Each row starts resizing from the caller's paint, whatever an earlier row shrank.
				textPaintResizable.set(textPaint);
				resizableTextSize = (int) textPaint.getTextSize();
				// Rows outlive each call, so their width caches are reset before being summed
				// again.
				textRow.measuredWidthCache = 0f;
				textRow.inflexibleWidthCache = 0f;

				List<TextSection> rowSections = getSections(rowIndex);
				for (TextSection section : rowSections) {

					// Measured at the caller's full text size. Fixed-width sections keep this
					// value through the resize pass.
					section.measuredWidthCache = ScreenUtils.textWidth(Html.fromHtml(section.text),
						textPaint);
					textRow.measuredWidthCache += section.measuredWidthCache;

					if (!section.truncate && !section.resizable) {
						textRow.inflexibleWidthCache += section.measuredWidthCache;
					}
				}

				truncateTextRow(ssb, textRow, maxWidth, textPaint);
			}

			truncatedText = ssb;
		}
		return truncatedText;
	}

	/**
	 * Compares two {@link TextPaint} instances for equality based on the following values: Is one of
	 * the values {@code null}? Are the Typefaces' styles the same? Are the typefaces' bold and
	 * italic values the same? Is the text's size the same?
	 * 
	 * @return Whether, of these values, they are all equal.
	 */
	private static boolean areTextPaintsEqual(TextPaint aPaint, TextPaint bPaint) {

		boolean equal = false;

		if (aPaint != null && bPaint != null) {

			Typeface aFace = aPaint.getTypeface();
			Typeface bFace = bPaint.getTypeface();

			float aSize = aPaint.getTextSize();
			float bSize = bPaint.getTextSize();

			if (aFace != null && bFace != null) {
				if (aFace.getStyle() == bFace.getStyle()) {
					if (aFace.isBold() == bFace.isBold() && aFace.isItalic() == bFace.isItalic()) {
						if (aSize == bSize) {
							equal = true;
						}
					}
				}
			}
		}

		return equal;
	}

	private void truncateTextRow(SpannableStringBuilder ssb, TextRow textRow, float maxWidth,
		TextPaint textPaint) {

		List<TextSection> sections = getSections(textRow);

		// Resizing is tried first. The row is rebuilt at one size smaller each pass until it fits
		// within maxWidth - 2 or reaches MIN_RESIZE_TEXT_SIZE. For example, a size of 14 can drop
		// through 13, 12 and so on down to 8.
		if (textRow.numberOfResizableSections >= 1) {

			SpannableStringBuilder ssbResize;
			boolean couldFit = false;

			boolean tryAgain = true;
			boolean testedFinalFitAgainstResize = false;

			do {
				ssbResize = new SpannableStringBuilder();

				textRow.measuredWidthCache = 0f;
				textRow.inflexibleWidthCache = 0f;

				for (int i = 0; i < sections.size(); i++) {

					TextSection section = sections.get(i);
					Spanned sectionText = Html.fromHtml(section.text);

					if (section.resizable) {
						section.measuredWidthCache = ScreenUtils.textWidth(sectionText,
							textPaintResizable);

						TextAppearanceSpan span = new TextAppearanceSpan(null, Typeface.NORMAL, resizableTextSize,
							null, null);
						int p1 = ssbResize.length();
						ssbResize.append(sectionText);
						int p2 = ssbResize.length();
						ssbResize.setSpan(span, p1, p2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						ssbResize.append(sectionText);
					}

					textRow.measuredWidthCache += section.measuredWidthCache;

					if (!section.resizable && !section.truncate) {
						textRow.inflexibleWidthCache += section.measuredWidthCache;
					}
				}

				// Two pixels are kept spare so the row does not render exactly at the edge.
				if (textRow.measuredWidthCache > maxWidth - 2.0f) {

					// The pass at the minimum size has been measured and still overflows, so
					// resizable sections switch to truncation.
					if (testedFinalFitAgainstResize) {

						couldFit = false;
						tryAgain = false;

						for (TextSection section : sections) {
							if (section.resizable) {
								// A non-zero truncateSize marks a section that failed to fit even
								// at the minimum. These flags stay set on the section for later
								// calls.
								section.truncateSize = resizableTextSize;
								// Counted once, though a later call comes here again.
								if (!section.truncate) {
									textRow.numberOfTruncatableSections++;
								}
								section.truncate = true;
							}
						}

					} else {
						resizableTextSize--;
						resizableTextSize = Math.max(this.resizableTextSize, MIN_RESIZE_TEXT_SIZE);

						// Set only when the clamp reaches the floor, so one more pass measures the
						// row at that size.
						testedFinalFitAgainstResize = resizableTextSize == MIN_RESIZE_TEXT_SIZE;

						textPaintResizable.setTextSize(resizableTextSize);
						Log.d(TAG, "lowerer to resizableTextSize = " + resizableTextSize);
					}
				} else {
					couldFit = true;
					tryAgain = false;
				}
			} while (tryAgain);

			if (couldFit) {
				ssb.append(ssbResize);

				// Keeps the widest row seen, so a later call at this width or wider reuses the
				// cached text.
				widthRequiredToRenderTruncatedText = Math.max(textRow.measuredWidthCache,
					widthRequiredToRenderTruncatedText);
				return;
			}
		}

		float individualWidth = 0;
		// The width left after fixed sections is split evenly. For example, 200 wide with 80 fixed
		// and 3 truncatable sections gives 40 each, ellipsized to 38.
		float availableWidth = maxWidth - textRow.inflexibleWidthCache;
		// With no room or no truncatable sections, individualWidth stays 0 and ellipsize is given
		// -2.
		if (availableWidth > 0f && textRow.numberOfTruncatableSections > 0) {
			individualWidth = availableWidth / textRow.numberOfTruncatableSections;
		}

		for (TextSection section : sections) {

			Spanned sectionText = Html.fromHtml(section.text);

			if (section.truncate) {

				TextPaint individualPaint = new TextPaint();
				individualPaint.set(textPaint);

				// resizableTextSize equals MIN_RESIZE_TEXT_SIZE here, so the ellipsize measurement
				// matches the span applied below.
				if (section.truncateSize > 0.0f) {
					individualPaint.setTextSize(MIN_RESIZE_TEXT_SIZE);
				}

				float widthFixMinus2 = individualWidth - 2.0f;
				CharSequence truncated = TextUtils.ellipsize(sectionText, individualPaint,
					widthFixMinus2, TextUtils.TruncateAt.END);

				if (section.truncateSize > 0.0f) {
					TextAppearanceSpan span = new TextAppearanceSpan(null, Typeface.NORMAL, resizableTextSize,
						null, null);
					int p1 = ssb.length();
					ssb.append(truncated.subSequence(0, truncated.length()));
					int p2 = ssb.length();
					ssb.setSpan(span, p1, p2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ssb.append(truncated.subSequence(0, truncated.length()));
				}
			} else {
				ssb.append(sectionText);
			}
		}

		// Records the row's untruncated width, so any narrower width later forces regeneration.
		widthRequiredToRenderTruncatedText = Math.max(textRow.measuredWidthCache,
			widthRequiredToRenderTruncatedText);
	}

	public static class TextSection extends TextManipulator.Section {
		boolean truncate;
		boolean resizable;

		/**
		 * Zero unless a resizable section was turned into a truncated one.
		 */
		float truncateSize;

		float measuredWidthCache;
	}

	public static class TextRow extends TextManipulator.Row {
		int numberOfTruncatableSections = 0;
		int numberOfResizableSections = 0;

		float measuredWidthCache;
		float inflexibleWidthCache;
	}

}
