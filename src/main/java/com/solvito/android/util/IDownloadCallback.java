/*
 * Callback reporting a download's result stream or failing response code.
 */
package com.solvito.android.util;

import java.io.InputStream;

public interface IDownloadCallback {
	public void success(InputStream retStream);
	public void failure(int responseCode);
}
