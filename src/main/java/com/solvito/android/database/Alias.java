package com.solvito.android.database;

/**
 * A table alias that renders its own SQL fragment.
 */
public interface Alias {

	/** Render an Alias object to SQL. */
	public String renderSql();
	
	/** Get the table name for an Alias. */
	public String getTable();
	
}
