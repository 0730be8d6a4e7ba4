/*
 * Opens a fresh native SQLite handle on every request and closes it on release, so no connection
 * outlives one repository operation. Each handle opens the file that the location resolves for the
 * database name, using the flags given at construction.
 */
package com.solvito.android.database;

import com.solvito.android.kksqlite.Database;
import com.solvito.util.Log;

final class Sqlite3DatabaseNonSharedConnectionFactory implements ConnectionFactory {
    private static final String TAG = Log.generateTag("sqlitedatabase", Sqlite3DatabaseNonSharedConnectionFactory.class);
    private final Location location;
    private final String databaseName;
    private final int connectionFlags;

    Sqlite3DatabaseNonSharedConnectionFactory(int connectionFlags, Location location, String databaseName) {
        this.location = location;
        this.databaseName = databaseName;
        this.connectionFlags = connectionFlags;
    }

    @Override
    public Database openConnection() throws com.solvito.android.kksqlite.Exception {
        Database connectionHandle = new Database();
        connectionHandle.open(location.path(databaseName), connectionFlags);
        return connectionHandle;
    }

    @Override
    public void closeConnection(Database connectionHandle) {
        // Null is accepted so callers can release in a finally block even when opening failed, and
        // a failed close is only logged.
        if (connectionHandle != null) {
            try {
                connectionHandle.close();
            } catch (com.solvito.android.kksqlite.Exception e) {
                Log.e(TAG, "Failed to close connection", e);
            }
        }
    }
}
