/*
 * Creates an SQLite-backed repository for one entity class, passing on the connection factory,
 * configuration and joins.
 */
package com.solvito.android.database;

import com.solvito.android.util.PList;

public class RepositoryFactory {

	public <T extends Entity> Repository<T> create(final Class<T> clazz,
			final ConnectionFactory connectionFactory,
			final PList config,
			final PList joins) {
		return new Sqlite3Repository<T>(connectionFactory, config, joins, clazz);
	}
}
