/*
 * Hands out one native SQLite handle held in a static field, so it is shared by every instance of
 * this factory. The first call creates the handle and any call that finds it closed reopens it
 * with this instance's path and flags, while closeConnection does nothing, so the handle stays
 * open between repository operations.
 */
package com.solvito.android.database;

import com.solvito.android.kksqlite.Database;

final class Sqlite3DatabaseSharedConnectionFactory implements ConnectionFactory {
    /**
     * Static, so whichever instance opened it first decides the file; a later instance with
     * another name gets the same open handle.
     */
    private static Database connectionHandle;
    private final Location location;
    private final String databaseName;
    private final int connectionFlags;

    Sqlite3DatabaseSharedConnectionFactory(int connectionFlags, Location location, String databaseName) {
        this.location = location;
        this.databaseName = databaseName;
        this.connectionFlags = connectionFlags;
    }

    @Override
    public Database openConnection() throws com.solvito.android.kksqlite.Exception {
        // The handle is static, so the lock is the class rather than this instance.
        synchronized (Sqlite3DatabaseSharedConnectionFactory.class) {
            if (connectionHandle == null) {
                connectionHandle = new Database();
            }
            // Reopens a handle that was closed elsewhere instead of replacing the object, so every
            // caller keeps the same reference.
            if (!connectionHandle.is_open()) {
                connectionHandle.open(location.path(databaseName), connectionFlags);
            }
            return connectionHandle;
        }
    }

    @Override
    public void closeConnection(Database connectionHandle) {
        // the shared connection is kept open
    }
}
