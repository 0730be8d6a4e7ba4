package com.solvito.android.storage;

import android.net.Uri;

import java.io.InputStream;

/**
 * Storage keyed by Uri. AndroidCache keeps resources as files; ZipResourceCache reads them from an
 * expansion zip and rejects put and delete.
 */
public interface CacheLocation {

	/**
	 * Returns true if there is a resource cached for the given uri.
	 * 
	 * @param url
	 * @return
	 */
	public boolean isUriCached(Uri url);

	/**
	 * Returns an InputStream that will allow a retrieval of the cached resource.
	 * 
	 * @param url
	 * @return
	 * @throws CacheAccessError 
	 */
	public InputStream getResource(Uri url) throws CacheAccessError;

	/**
	 * Puts and InputStream of data in storage keyed by uri
	 * 
	 * @param url
	 * @param toPut
	 * @throws CacheAccessError
	 */
	public boolean putResource(Uri url, InputStream toPut) throws CacheAccessError;

	/**
	 * Deletes the cached resource corresponding to the given url
	 * 
	 * @param url
	 * @return whether the delete was successful
	 */
	public boolean deleteCachedUri(Uri url);

}
