/*
 * Resolves file names to storage paths and checks the free space there.
 */
package com.solvito.android.database;

public interface Location {

	public String path(String filename);
	
	public boolean hasSpace(long requiredSpaceInBytes);

}
