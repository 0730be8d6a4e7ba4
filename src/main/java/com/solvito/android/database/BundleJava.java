/*
 * Classpath counterpart of BundleAndroid. Streams come from this class's class loader, which
 * returns null for a missing resource, so a failure also shows up as null. The compressed name is
 * the file name with gz appended directly.
 */
package com.solvito.android.database;

import com.solvito.util.Log;

import java.io.InputStream;

public class BundleJava implements Bundle {


	private static final String TAG = Log.generateTag("sqlitedatabase", BundleJava.class);
	
	private final String dbFileName;
	private final long size;
	
	BundleJava(final String dbFileName, final long size) {
		this.dbFileName = dbFileName;	
		this.size = size;
	}

	@Override
	public InputStream getBundleDatabase() {
		return BundleJava.class.getClassLoader().getResourceAsStream(dbFileName);
	}

    @Override
    public InputStream getCompressedBundleDatabase() {
        return BundleJava.class.getClassLoader().getResourceAsStream(dbFileName + "gz");
    }

	@Override
	public String filename() {
		return dbFileName;
	}

	@Override
	public long requiredSpace() {
		return size;
	}	
}
