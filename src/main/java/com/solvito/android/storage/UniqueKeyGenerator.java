/*
 * Builds a cache key from a Uri as host plus path, followed by a suffix built from the query
 * parameters. For example, host example.com, path /img/a.png and a parser-reported parameter w=1
 * give example.com/img/a.png_w_1. A Uri with no parameters gets no suffix. Subclasses change the
 * key by overriding parseAllQueryParameters.
 */
package com.solvito.android.storage;

import android.net.Uri;

import com.solvito.android.uriParser.UriQueryParserFactory;

import java.io.File;
import java.util.Set;

public class UniqueKeyGenerator {

	public String generateKey(Uri url) {
		String filePath = url.getHost() + url.getPath();
		filePath += parseAllQueryParameters(url);
		filePath = filePath.replace("/", File.separator);
		filePath = filePath.replaceAll("[:/\\?]&]", "-");
		return filePath;
	}

	protected String parseAllQueryParameters(Uri url) {
		String queryTerms;
		Set<String> parameterNames = UriQueryParserFactory.getInstance().getQueryParameterNames(url);
		if (parameterNames != null && parameterNames.size() != 0) {
			StringBuilder stringBuffer = new StringBuilder();
			// Here we assume that the order of parms is consistent otherwise we will get a cache
			// miss.
			for (String name : parameterNames) {
				stringBuffer.append("_").append(name).append("_").append(url.getQueryParameter(name));
			}
			queryTerms = stringBuffer.toString();
		} else {
			queryTerms = "";
		}
		return queryTerms;
	}

}
