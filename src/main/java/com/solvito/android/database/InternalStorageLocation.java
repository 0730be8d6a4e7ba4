package com.solvito.android.database;

import android.content.Context;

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
		// The app's private directory, as the system reports it for the current user.
		File file = new File(context.getApplicationInfo().dataDir, filename);
		return file.getAbsolutePath();
		
	}

	@Override
	public boolean hasSpace(final long required) {
		// Checks the free space there, strictly greater than required.
		return new File(context.getApplicationInfo().dataDir).getUsableSpace() > required;
	}

}
