/*
 * Builds a Sqlite3DatabaseInstallation from the storage location, bundled source, connection
 * factory and PList configuration, passing all four through unchanged.
 */
package com.solvito.android.database;

import com.solvito.android.util.PList;

public class InstallationFactory {

    public Installation create(final Location location,
                               final Bundle bundle,
                               final ConnectionFactory connectionFactory,
                               final PList config) {

        return new Sqlite3DatabaseInstallation(location, bundle, connectionFactory, config);
    }
}
