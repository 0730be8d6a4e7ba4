/*
 * Checked exception raised by the cache classes when a resource cannot be read or stored, carrying
 * a message, a cause, or both.
 */
package com.solvito.android.storage;

public class CacheAccessError extends Exception {
	private static final long serialVersionUID = 5460580555759221213L;

	public CacheAccessError(String detailMessage) {
		super(detailMessage);
	}

	public CacheAccessError(Throwable throwable) {
		super(throwable);
	}

	public CacheAccessError(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
