package com.solvito.android.database;

import android.content.Context;
import android.os.Environment;

import com.solvito.android.util.FileUtil;

import java.io.File;

/**
 * This location stores the database under the application's private
 * data directory, /data/data/&lt;package name&gt;.
 *
 */
class InternalStorageLocation implements Location {

	private final Context context;
	
	InternalStorageLocation(final Context context) {
		this.context = context;
	}

	@Override
	public String path(final String filename) {
		// Gives the data directory, then data/<package>/<filename>: the app's private directory.
		File file = new File(Environment.getDataDirectory(), 
				"/data/" + context.getPackageName() +  "/" + filename);
		return file.getAbsolutePath();
		
	}

	@Override
	public boolean hasSpace(final long required) {
		// Checks internal free space, strictly greater than required.
		return FileUtil.getBytesFreeInternal() > required;
	}

}
