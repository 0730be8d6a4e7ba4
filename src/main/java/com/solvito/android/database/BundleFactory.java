/*
 * Creates either an asset-backed or a classpath-backed Bundle; the size argument becomes the
 * bundle's requiredSpace.
 */
package com.solvito.android.database;

import android.content.Context;

public class BundleFactory {
	
	public Bundle androidBundle(Context context, final String filename, final long size) {
		return new BundleAndroid(context, filename, size);
	}
	
	public Bundle javaBundle(final String filename, final long size) {
		return new BundleJava(filename, size);
	}
}
