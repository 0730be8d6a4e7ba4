package com.solvito.android.uriParser;

import android.net.Uri;

import java.util.Set;

/**
 * Instances of this implementation of {@link UriQueryParser} are only to be used on SDKs from 11
 * (Honeycomb), below which {@link UriQueryParserImplBasic} will be used.
 * 
 * See {@link #getQueryParameterNames(Uri)}.
 * 
 */
class UriQueryParserImplv11 implements UriQueryParser {

	@Override
	public Set<String> getQueryParameterNames(Uri uri) {
		Set<String> parameterNames = null;

		if (uri != null) {
			// Requires API 11; the factory only creates this class there.
			parameterNames = uri.getQueryParameterNames();
		}

		return parameterNames;
	}
}
