/*
 * Picks a Location implementation: the app's private data directory, external storage, or
 * RegularStorageLocation. External storage uses getExternalFilesDir on FROYO (API 8) and later,
 * and builds the equivalent path by hand on older releases.
 */
package com.solvito.android.database;

import android.content.Context;
import android.os.Build;

public final class LocationFactory {

	public Location internal(final Context context) {
		return new InternalStorageLocation(context);
	}
	
	public Location external(final Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new ExternalStorageLocation(context) : new ExternalStorageLocationAPI7(context);
	}
	
	public Location local() {
		return new RegularStorageLocation();
	}
	
	
}
