package com.solvito.android.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits markup into rows at newlines and <br. Text closed by </c>, where c is in getSpecialChars,
 * becomes a section tagged with c's index.
 */
abstract public class TextManipulator<R extends TextManipulator.Row, S extends TextManipulator.Section> {

	final String originalMarkup;
	final char[] specialCharacters;
	protected static final int NO_MATCH = -1;

	List<R> rows;
	/**
	 * The two ignoring states skip tag letters until the closing '>'.
	 */
	byte parsingState;
	private static final byte STATE_NON_MANIPULATE_SECTION = 1;
	private static final byte STATE_MANIPULATE_SECTION = 2;
	private static final byte STATE_IGNORING_MANIPULATE_START_TAG = 3;
	private static final byte STATE_IGNORING_TRUNCATE_END_TAG = 4;

	abstract char[] getSpecialChars();

	abstract List<R> initRows();

	abstract R initNewRow();

	abstract S initSection(StringBuilder str, int matchedSpecialChar);

	protected abstract void setFieldsOnRowForSection(R row, S section);

	/**
	 * Creates a new TextManipulator object. The textMarkup param is the text manipulation markup
	 * e.g. blabla <x>blabla</x>. <br/><br/>
	 * Set lazyLoad to false for the text to be parsed immediately on instantiation.
	 * If set to true the parsing of the markup is deferred. 
	 * @param textMarkup
	 * @param lazyLoad
	 */
	public TextManipulator(String textMarkup, boolean lazyLoad) {
		this.originalMarkup = textMarkup;
		// Called from the constructor, before subclass fields are set, so overrides must not
		// depend on them.
		this.specialCharacters = this.getSpecialChars();
		
		if (!lazyLoad) {
			// Eager parsing also runs the abstract init methods before the subclass constructor
			// body.
			this.parseMarkup();
		}
	}
	
	/**
	 * Creates a new TextManipulator object. The textMarkup param is the text manipulation markup
	 * e.g. blabla <x>blabla</x>
	 * @param textMarkup
	 */
	public TextManipulator(String textMarkup) {
		this(textMarkup, false);
	}

	@SuppressWarnings("unchecked")
	public List<S> getSections(int rowIndex) {
		return (List<S>) this.rows.get(rowIndex).sections;
	}

	@SuppressWarnings("unchecked")
	public List<S> getSections(R r) {
		for (int i = 0; i < this.rows.size(); i++) {
			R row = this.rows.get(i);
			if (row.equals(r)) {
				return (List<S>) row.sections;
			}
		}
		// A row that is not found gives an empty list, not null.
		return new ArrayList<S>();
	}

	/**
	 * This method takes an input string and parses it in to rows and sections 
	 * separated by chainable xml tags as follows:
	 * <br/><br/>
	 * <x>blabla</x>
	 */
	final protected void parseMarkup() {
		this.rows = initRows();
		this.parsingState = STATE_NON_MANIPULATE_SECTION;

		final char[] chars = this.originalMarkup.toCharArray();
		StringBuilder stringBuilder = new StringBuilder();

		R currentRow = initNewRow();

		for (int i = 0; i < chars.length; i++) {
			char currentChar = chars[i];

			if (currentChar == '<' && i + 1 < chars.length) {
				char nextChar = chars[i + 1];
				int matchedSpecialChar = matchToSpecialCharacters(nextChar);

				// if this is <x>
				if (matchedSpecialChar != NO_MATCH) {
					// A start tag inside an open section is rejected; an end tag outside one is
					// not.
					if (parsingState == STATE_MANIPULATE_SECTION) {
						throw new IllegalArgumentException("Invalid markup, cannot have nested manipulations");
					}
					// The text before the start tag is plain.
					addTextSection(stringBuilder, currentRow, NO_MATCH);
					parsingState = STATE_IGNORING_MANIPULATE_START_TAG;
					// Skips the tag letter; the following '>' is consumed by the ignoring state.
					i++;
				} else {
					boolean lookahead2 = i + 2 < chars.length;

					if (lookahead2) {
						matchedSpecialChar = matchToSpecialCharacters(chars[i + 2]);
					}

					// If this is </x>
					if (lookahead2 && nextChar == '/' && (matchedSpecialChar != NO_MATCH)) { 

						if (parsingState == STATE_MANIPULATE_SECTION) {
							addTextSection(stringBuilder, currentRow, matchedSpecialChar);
							parsingState = STATE_IGNORING_TRUNCATE_END_TAG;
							i += 2;
						}

						//add the closing tag
						else {
							// An unmatched end tag stays as literal text: only '<' is appended
							// here, and '/' and the letter follow as ordinary characters.
							stringBuilder.append(currentChar);
						}

					} 
  
					else if (lookahead2 && chars[i + 1] == 'b' && chars[i + 2] == 'r') {
						stringBuilder.append("<br>");
						addTextSection(stringBuilder, currentRow, NO_MATCH);
						rows.add(currentRow);
						currentRow = initNewRow();
						i += 3;
					} 
					// just a '<' there so add it.
					else {
						stringBuilder.append(currentChar);
					}
				}

			} else if (currentChar == '>' && (parsingState == STATE_IGNORING_MANIPULATE_START_TAG || parsingState == STATE_IGNORING_TRUNCATE_END_TAG)) {
				if (parsingState == STATE_IGNORING_MANIPULATE_START_TAG) {
					parsingState = STATE_MANIPULATE_SECTION;
				} else {
					parsingState = STATE_NON_MANIPULATE_SECTION;
				}
			} 

			else if (currentChar == '\n') {
				// The newline stays at the end of the row's last section.
				stringBuilder.append(currentChar);
				addTextSection(stringBuilder, currentRow, NO_MATCH);
				rows.add(currentRow);
				currentRow = initNewRow();
			} 

			else if (parsingState != STATE_IGNORING_MANIPULATE_START_TAG && parsingState != STATE_IGNORING_TRUNCATE_END_TAG) { 
				//this is a normal text character so add it
				stringBuilder.append(currentChar);
			}
		}

		//the string has ended so close off any text section
		addTextSection(stringBuilder, currentRow, NO_MATCH);
		// The last row is always added, so empty markup gives one row with no sections.
		rows.add(currentRow);
	}

	/**
	 * Attempts to match an unknown against the special characters array. Returns -1 if there is no match,
	 * the index if there is a match.
	 * @param unknown
	 * @return
	 */
	private int matchToSpecialCharacters(char unknown) {
		if (this.specialCharacters == null || this.specialCharacters.length == 0) {
			return NO_MATCH;
		}
		for (int i = 0; i < specialCharacters.length; i++) {
			char special = specialCharacters[i];
			if (special == unknown) {
				return i;
			}
		}
		return NO_MATCH;
	}

	/**
	 * Adds a text section to the passed in row with a character mapping to the 
	 * special characters table. 
	 */
	private void addTextSection(StringBuilder sb, R row, int matchedSpecialChar) {
		// An empty buffer creates no section, so adjacent tags add nothing.
		if (sb.length() > 0) {
			S section = initSection(sb, matchedSpecialChar);
			wipeStringBuilder(sb);
			row.sections.add(section);
			this.setFieldsOnRowForSection(row, section);
		}
	}

	/**
	 * Empty a StringBuilder 
	 */
	private void wipeStringBuilder(StringBuilder buffer){
		buffer.delete(0, buffer.length());
	}
	
	public static class Row {
		protected List<Section> sections = new ArrayList<Section>();
	}
	
	public static class Section {
		protected String text;
	}

}
