package com.solvito.android.database;

import java.util.Set;

/**
 * The JSON from memento() is what FilterFactory.filterFromMemento reads back as a
 * Sqlite3DatabaseFilter.
 */
public interface Filter {

	/**
	 * Return a String representing this filter in a format suitable for
	 * SQL. Note that this should not include the "WHERE" keyword.
	 *
	 * @return String.
	 */
	public String renderSQL();
	
	/**
	 * Memento of the filter
	 * @return a String of the filter in the form of JSON
	 */
	public String memento();
	
	/**
	 * returns a set of all JOINS needed by the filter (if any). 
	 * Implementations should never return null, only an empty set or a set with
	 * members in it.
	 * @return {@link Set} of SQL Strings representing the JOINs.
	 */
	public Set<String> getJoins();

}
