package com.solvito.android.database;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solvito.android.util.FileUtil;

import java.io.File;

class ExternalStorageLocation implements Location {
	
	private final Context context;
	
	ExternalStorageLocation(Context context) {
		this.context = context;
	}

	/**
	 * Uses getExternalFilesDir, which is available from API level 8. This is
	 * really just getting the path to the file inside the application's
	 * external files directory.
	 */
	@Override
	@SuppressLint("NewApi")
	public String path(final String filename) {
		// Resolves to this app's external files directory plus the filename.
		File file = new File(context.getExternalFilesDir(null), filename);
		return file.getAbsolutePath();
	}
	
	@Override
	public boolean hasSpace(final long required) {
		// Strictly greater, so free space exactly equal to required counts as not enough.
		return FileUtil.getBytesFreeExternal() > required;
	}
}
