/*
 * Read-only cache over a zip expansion file. The constructor records every entry name, and a Uri
 * counts as cached only when its generated key equals one of those names exactly. getResource
 * opens that entry and returns null on a miss rather than throwing; storing and deleting are
 * unsupported.
 */
package com.solvito.android.storage;

import android.net.Uri;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of a CacheLocation that indexes in to an APK Expansion File.
 */
public class ZipResourceCache implements CacheLocation {

	private final UniqueKeyGenerator keyGenerator;
	private final ZipResourceFile zipResourceFile;

	/**
	 * Filled once in the constructor; isUriCached consults only this set, never the zip file
	 * itself.
	 */
	private final Set<String> validFiles = new HashSet<String>();

	public ZipResourceCache(ZipResourceFile zipResourceFile) {
		this.zipResourceFile = zipResourceFile;

		final ZipResourceFile.ZipEntryRO[] allEntries = zipResourceFile.getAllEntries();
		// A null entry array leaves the set empty, so every lookup misses.
		if (null != allEntries) {
			for (int i = 0; i < allEntries.length; i++) {
				ZipResourceFile.ZipEntryRO zipEntryRO = allEntries[i];
				validFiles.add(zipEntryRO.mFileName);
			}
		}
		
		// Assigned last, so an overriding getKeyGenerator already sees zipResourceFile and
		// validFiles but must not use keyGenerator.
		this.keyGenerator = getKeyGenerator();
	}

	/**
	 * Implementors of this class can override this method to plug their own custom key generator.
	 * @return
	 */
	protected UniqueKeyGenerator getKeyGenerator() {
		return new UniqueKeyGenerator();
	}

	@Override
	public boolean isUriCached(Uri url) {
		String cacheKey = this.keyGenerator.generateKey(url);
		return this.validFiles.contains(cacheKey);
	}

	@Override
	public boolean deleteCachedUri(Uri url) {
		throw new UnsupportedOperationException("");
	}

	@Override
	public InputStream getResource(Uri url) throws CacheAccessError {
		InputStream inputStream = null;

		if (this.isUriCached(url)) {
			String cacheKey = this.keyGenerator.generateKey(url);
			try {
				inputStream = this.zipResourceFile.getInputStream(cacheKey);
			} catch (IOException e) {
				throw new CacheAccessError(e);
			}
		}

		return inputStream;
	}

	@Override
	public boolean putResource(Uri url, InputStream toPut) throws CacheAccessError {
		throw new UnsupportedOperationException("");
	}

}
