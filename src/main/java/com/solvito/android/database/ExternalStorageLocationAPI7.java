package com.solvito.android.database;

import android.content.Context;
import android.os.Environment;

import com.solvito.android.util.FileUtil;

import java.io.File;

/**
 * This location attempts to build the path to the external storage location
 * as if getExternalFilesDir was used.
 *
 */
class ExternalStorageLocationAPI7 implements Location {
	
	private final Context context;
	
	ExternalStorageLocationAPI7(final Context context) {
		this.context = context;
	}

	@Override
	public String path(final String filename) {
		// Mirrors the getExternalFilesDir layout: external storage, then
		// Android/data/<package>/files/<filename>.
		File file = new File(Environment.getExternalStorageDirectory(), 
				          "/Android/data/" + context.getPackageName() + "/files/" + filename);
		return file.getAbsolutePath();
	}
	
	@Override
	public boolean hasSpace(final long required) {
		// Strictly greater, as in the other locations.
		return FileUtil.getBytesFreeExternal() > required;
	}
	
}
