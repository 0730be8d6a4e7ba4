/*
 * Parses a PList from a file in the app's assets; an asset that cannot be opened throws
 * IOException to the caller.
 */
package com.solvito.android.database;

import android.content.Context;

import com.solvito.android.util.PList;

import java.io.IOException;

public class AndroidPListLoader {

	public static PList load(Context context, String filePath) throws IOException{
		PList propertyList = new PList();
		propertyList.load(context.getAssets().open(filePath));

		return propertyList;
	}
}
