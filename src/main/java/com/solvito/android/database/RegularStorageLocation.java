package com.solvito.android.database;

import java.io.File;

/**
 * Plain Java location: files are relative to the working directory.
 */
class RegularStorageLocation implements Location {

	@Override
	public String path(final String filename) {
		return new File(filename).getAbsolutePath();
	}

	@Override
	public boolean hasSpace(final long required) {
		return new File(".").getUsableSpace() > required;
	}
}
