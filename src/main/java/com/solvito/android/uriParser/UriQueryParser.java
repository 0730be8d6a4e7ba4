package com.solvito.android.uriParser;

import android.net.Uri;

import java.util.Set;

/**
 * Parses a URI for its query string parameter names.
 * 
 * Two implementations exist for this interface, for SDK Versions less than 11 (Honeycomb), and 11
 * and above respectively.
 * 
 * See {@link UriQueryParserFactory#getInstance()}.
 * 
 */
public interface UriQueryParser {

	/**
	 * May return null for a null Uri; the basic implementation also returns null when there is no
	 * query.
	 */
	public Set<String> getQueryParameterNames(Uri uri);

}
