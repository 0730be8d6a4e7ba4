/*
 * Source of a bundled database: plain and compressed streams, file name, and install space.
 */
package com.solvito.android.database;

import java.io.InputStream;

public interface Bundle {

	public InputStream getBundleDatabase();
	
	public InputStream getCompressedBundleDatabase();
	
	public String filename();

	public long requiredSpace();
}
