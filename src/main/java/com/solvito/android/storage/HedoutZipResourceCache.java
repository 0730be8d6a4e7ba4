/*
 * Zip-backed cache whose keys ignore every query parameter, so a Uri with host h and path /a/b.png
 * looks up entry h/a/b.png whatever its query.
 */
package com.solvito.android.storage;

import android.net.Uri;

import com.android.vending.expansion.zipfile.ZipResourceFile;

public class HedoutZipResourceCache extends ZipResourceCache {

	public HedoutZipResourceCache(ZipResourceFile zipResourceFile) {
		super(zipResourceFile);
	}

	@Override
	protected UniqueKeyGenerator getKeyGenerator() {
		return new CustomKeyGenerator();
	}

	private class CustomKeyGenerator extends UniqueKeyGenerator {

		@Override
		protected String parseAllQueryParameters(Uri url) {
			return "";
		}

	}

}
