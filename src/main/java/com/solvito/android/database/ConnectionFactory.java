/*
 * Opens and closes kksqlite Database connections; each opened connection should be passed back to
 * closeConnection, as ExtraPropertiesLoader does in finally.
 */
package com.solvito.android.database;

import com.solvito.android.kksqlite.Database;

public interface ConnectionFactory {
	
	public static final int DEFAULT_FLAGS = 131078; 
	
	public Database openConnection() throws com.solvito.android.kksqlite.Exception;
	/**
	 * @param database to close
	 */
	public void closeConnection(Database database);
}
