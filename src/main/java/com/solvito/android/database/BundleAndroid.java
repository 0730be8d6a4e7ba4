/*
 * Supplies a bundled database from the app's assets, together with its name and the space needed
 * to install it. Both stream getters catch IOException, log it at debug level and return null, so
 * callers must check for null rather than catch an exception.
 */
package com.solvito.android.database;

import android.content.Context;

import com.solvito.util.Log;

import java.io.IOException;
import java.io.InputStream;

class BundleAndroid implements Bundle {

	
	private static final String TAG = Log.generateTag("sqlitedatabase", BundleAndroid.class);
	
	private final Context context;
	private final String filename;
	private final long requiredSpace;
	
	BundleAndroid(final Context context, final String filename, final long requiredSpace) {
		this.context = context;
		this.filename = filename;
		this.requiredSpace = requiredSpace;
	}
	
	@Override
	public InputStream getBundleDatabase() {
		InputStream result = null;
        try {
			result = this.context.getAssets().open(filename);
		} catch(IOException e) {
			Log.d(TAG, "Failed to read bundle database none compressed : " + filename , e);
		}
        return result;
	}

	@Override
	public InputStream getCompressedBundleDatabase() {
		InputStream result = null;
		String fileNameGz = null;
        try {
			// gz is appended with no separator, so data.sqlite becomes data.sqlitegz.
			fileNameGz = filename.toString() + "gz";
			result = this.context.getAssets().open(fileNameGz);
		} catch(IOException e) {
			Log.d(TAG, "Failed to read bundle database with gz extension : " + fileNameGz , e);
		}
        return result;		
	}
	
	@Override
	public String filename() {
		return filename;
	}

	@Override
	public long requiredSpace() {
		return requiredSpace;
	}
	
}
