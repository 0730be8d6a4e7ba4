package com.solvito.android.database;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Every filter built here, including from a memento, is a Sqlite3DatabaseFilter. Conjunctions and
 * disjunctions nest two filters.
 */
public class FilterFactory {

	/**
	 * Create a new Filter with the given property name, predicate and subject values.
	 * @param property	Name of the property being subjects to the binary operation in the predicate. e.g. name.
	 * @param predicate	The binary comparison operation. e.g. <
	 * @param subject	The subject of the comparison. e.g. 3
	 * @return Filter
	 */
	public Filter filterWithProperty(final String property, final String predicate, final Object subject) {
		return new Sqlite3DatabaseFilter(property, predicate, subject);
	}
	
	/**
	 * Create a new Filter from a conjunction of two filters.
	 * @param left	Left hand of the conjunction. e.g. count < 3
	 * @param right	Right hand of the conjunction. e.g. count > 2 
	 * @return	A new filter representing the original filters conjoined with AND
	 */
	public Filter filterConjunction(final Filter left, final Filter right) {
		return new Sqlite3DatabaseFilter(left, right, Sqlite3DatabaseFilter.Connector.AND);
	}
	
	/**
	 * Create a new Filter from a Disjunction of two filters.
	 * @param left Left hand of the disjunction. e.g. stock >= 1
	 * @param right	Right hand of the disjunction. e.g. inTransit = 1
	 * @return	A new filter representing the original filters disjoined with OR.
	 */
	public Filter filterDisjunction(final Filter left, final Filter right) {
		return new Sqlite3DatabaseFilter(left, right, Sqlite3DatabaseFilter.Connector.OR);
	}
	
	/**
	 * Create a filter from the supplied memento which can create a filter
	 * @param memento as String filter
	 * @return Filter
	 */
	public Filter filterFromMemento(final String memento) {
		// A null memento gives null. Unparseable JSON also gives null after printing the stack
		// trace, so callers must check for null.
		if (memento == null) {
			return null;
		}
		
		ObjectMapper mapper = new ObjectMapper();
		Filter filter = null;
		try {
			// Any memento must match the Sqlite3DatabaseFilter JSON shape, whatever Filter
			// produced it.
			filter = mapper.readValue(memento, Sqlite3DatabaseFilter.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filter;
	}
}
