package com.solvito.android.database;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Either a comparison "property predicate subject" or two filters joined by a Connector.
 * The subject is written into the SQL as given: callers quote strings themselves, and dates are
 * written as epoch milliseconds, the way they are stored.
 */
final class Sqlite3DatabaseFilter implements Serializable, Filter {

	private static final long serialVersionUID = 4906125783240116263L;

	public enum Connector {
		AND,
		OR
	}

	@JsonProperty("property")
	private String property;

	@JsonProperty("predicate")
	private String predicate;

	@JsonProperty("subject")
	private Object subject;

	@JsonProperty("left")
	@JsonDeserialize(as = Sqlite3DatabaseFilter.class)
	private Filter left;

	@JsonProperty("right")
	@JsonDeserialize(as = Sqlite3DatabaseFilter.class)
	private Filter right;

	@JsonProperty("connector")
	private Connector connector;

	/**
	 * Jackson needs this to rebuild a filter from its JSON memento.
	 */
	public Sqlite3DatabaseFilter() {
	}

	public Sqlite3DatabaseFilter(final String property, final String predicate, final Object subject) {
		this.property = property;
		this.predicate = predicate;
		this.subject = subject;
	}

	public Sqlite3DatabaseFilter(final Filter left, final Filter right, final Connector connector) {
		this.left = left;
		this.right = right;
		this.connector = connector;
	}

	@Override
	public String renderSQL() {
		if (connector != null) {
			return "(" + left.renderSQL() + " " + connector + " " + right.renderSQL() + ")";
		}
		Object value = (subject instanceof Date) ? ((Date) subject).getTime() : subject;
		return property + " " + predicate + " " + value;
	}

	@Override
	public String memento() {
		// Returns null if serialisation fails; the error is only printed.
		String json = null;
		try {
			json = new ObjectMapper().writeValueAsString(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	@JsonIgnore
	@Override
	public Set<String> getJoins() {
		Set<String> joins = new HashSet<String>();
		if (connector != null) {
			joins.addAll(left.getJoins());
			joins.addAll(right.getJoins());
		}
		return joins;
	}
}
