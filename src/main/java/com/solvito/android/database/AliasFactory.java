package com.solvito.android.database;

public final class AliasFactory {
	
	/** Initialise an Alias by passing a table name, the source column
	 * and the target column.
	 * @param tableName	Name of the table to use in the query.
	 * @param sourceColumn	Source column name.
	 * @param targetColumn	Target column name.
	 * @return	Alias.
	 */
	public Alias initWithTable(final String tableName, final String sourceColumn, final String targetColumn) {
		// Every alias built here is a Sqlite3DatabaseAlias over the given table and columns.
		return new Sqlite3DatabaseAlias(tableName, sourceColumn, targetColumn);
	}

}
