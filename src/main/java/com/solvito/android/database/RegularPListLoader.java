/*
 * Parses a PList from a classpath resource found through this class's class loader instead of from
 * Android assets.
 */
package com.solvito.android.database;

import com.solvito.android.util.PList;

import java.io.IOException;

public class RegularPListLoader {
	
	public static PList load(String filePath) throws IOException{
		PList propertyList = new PList();
		propertyList.load(RegularPListLoader.class.getClassLoader().getResourceAsStream(filePath));

		return propertyList;
	}
}
