package com.solvito.android.storage;

import android.net.Uri;

import com.solvito.util.StringUtils;

/**
 * Only width, height and scale_type enter the key, and only when width and height are both
 * non-empty; other parameters never change it.
 */
public class HedoutKeyGenerator extends UniqueKeyGenerator {

	@Override
	protected String parseAllQueryParameters(Uri url) {
		String widthParameter = url.getQueryParameter("width");
		String heightParameter = url.getQueryParameter("height");
		String scaling = url.getQueryParameter("scale_type");
		// Query parameters only form part of the key when both width and height are given.
		return (!StringUtils.isEmpty(widthParameter) && !StringUtils.isEmpty(heightParameter)) ? "_" + widthParameter
				+ "_" + heightParameter + "_" + scaling
				: "";
	}

}
