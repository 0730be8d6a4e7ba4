/*
 * Operations to install, check, remove and reinstall a database at some location.
 */
package com.solvito.android.database;

public interface Installation {
	
	InstallResult	installDatabase();

	boolean	 		databaseInstalled();

	void			removeOldDatabases();

	void			removeDatabase();

	void			reinstallDatabase();
	
}
