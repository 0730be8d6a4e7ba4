package com.solvito.android.uriParser;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

/**
 * Instances of this implementation of {@link UriQueryParser} are only to be used on SDKs from the
 * original, and to API 10, beyond which {@link UriQueryParserImplv11} will be used.
 * 
 * See {@link #getQueryParameterNames(Uri)}.
 * 
 */
class UriQueryParserImplBasic implements UriQueryParser {

	/**
	 * Splits the URI's query on "&" marks, takes the part of each piece before its first "=" as
	 * the parameter key and URL-decodes it as UTF-8.
	 * 
	 * @return A {@link Set} of the URI's query parameter names, or {@code null} if the URI or its
	 *         query is {@code null}.
	 */
	@Override
	public Set<String> getQueryParameterNames(Uri uri) {

		Set<String> parameterSet = null;

		if (uri != null) {
			String query = uri.getQuery();

			if (query != null) {
				// Pieces are split on "&", so "a=1&b=2" yields {a, b}.
				String[] parameters = query.split("&");

				if (parameters != null) {
					parameterSet = new HashSet<String>();

					for (String parameter : parameters) {
						// A piece without "=" is used whole as its key. An empty query yields a
						// set holding one empty string.
						String[] keyValuePair = parameter.split("=");

						String decodedKey = null;
						try {
							// The decoder turns "+" into a space and resolves %xx escapes. Java
							// always supports UTF-8, so the catch below is not reached.
							decodedKey = URLDecoder.decode(keyValuePair[0], "UTF-8");

							parameterSet.add(decodedKey);
						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();
						}
					}
				}
			}
		}

		return parameterSet;
	}
}
