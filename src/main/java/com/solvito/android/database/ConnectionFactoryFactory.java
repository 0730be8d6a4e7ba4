/*
 * Both methods build a connection factory with DEFAULT_FLAGS and the given location and file name,
 * differing only in the shared or non-shared implementation.
 */
package com.solvito.android.database;

public final class ConnectionFactoryFactory {
	
	public ConnectionFactory create(
			final Location location,
			final String filename) {
		
		return new Sqlite3DatabaseNonSharedConnectionFactory(ConnectionFactory.DEFAULT_FLAGS, location, filename);
	}


	public ConnectionFactory createShared(
			final Location location,
			final String filename) {
		
		return new Sqlite3DatabaseSharedConnectionFactory(ConnectionFactory.DEFAULT_FLAGS, location, filename);
	}
}
