/*
 * Holds one join to a second table and renders it for SqlBuilder to place after the FROM table.
 */
package com.solvito.android.database;

/**
 * Joins another table on sourceColumn = targetColumn.
 */
final class Sqlite3DatabaseAlias implements Alias {

	private final String tableName;
	private final String sourceColumn;
	private final String targetColumn;

	Sqlite3DatabaseAlias(final String tableName, final String sourceColumn, final String targetColumn) {
		this.tableName = tableName;
		this.sourceColumn = sourceColumn;
		this.targetColumn = targetColumn;
	}

	@Override
	public String renderSql() {
		// Starts with a space because SqlBuilder appends it straight after the table name.
		return " JOIN " + tableName + " ON " + sourceColumn + " = " + targetColumn;
	}

	@Override
	public String getTable() {
		return tableName;
	}
}
