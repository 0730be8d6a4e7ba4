package com.solvito.android.uriParser;

import android.os.Build;

/**
 * Get an instance of a {@link UriQueryParser} which lists the query parameter names available in a
 * given Uri, chosen according to the running SDK version.
 * 
 */
public class UriQueryParserFactory {

	public static UriQueryParser getInstance() {
		// Uri.getQueryParameterNames() exists only from API 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new UriQueryParserImplv11();
		} else {
			return new UriQueryParserImplBasic();
		}
	}

}
