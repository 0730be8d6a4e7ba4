/*
 * Builds Sqlite3DatabaseOrder instances that sort by a column expression or by distance from a
 * Point, with or without paging, and restores orders from JSON mementos. The un-paged methods pass
 * zero for both limit and offset. On column orders the boolean argument marks case-insensitive
 * ordering.
 */
package com.solvito.android.database;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public final class OrderFactory {

    public Order orderBy(final String orderBy) {
        return new Sqlite3DatabaseOrder(0, 0, orderBy, false);
    }

    public Order orderByIgnoreCase(final String orderBy) {
        return new Sqlite3DatabaseOrder(0, 0, orderBy, true);
    }

    /**
     * Distance orders take no ignore-case flag here; only orderWithLimitIgnoreCase with a Point
     * uses the four-argument constructor.
     */
    public Order orderByDistanceFrom(final Point point) {
        return new Sqlite3DatabaseOrder(0, 0, point);
    }

    public Order orderWithLimit(int limit, int offset) {
        return new Sqlite3DatabaseOrder(limit, offset);
    }

    public Order orderWithLimit(int limit, int offset, final String orderBy) {
        return new Sqlite3DatabaseOrder(limit, offset, orderBy, false);
    }

    public Order orderWithLimitIgnoreCase(int limit, int offset, final String orderBy) {
        return new Sqlite3DatabaseOrder(limit, offset, orderBy, true);
    }

    public Order orderWithLimit(int limit, int offset, final Point point) {
        return new Sqlite3DatabaseOrder(limit, offset, point);
    }

    public Order orderWithLimitIgnoreCase(int limit, int offset, final Point point) {
        return new Sqlite3DatabaseOrder(limit, offset, point, true);
    }

	/**
	 * Create an order from the supplied memento
	 * @param memento as String order
	 * @return Order
	 */
	public Order orderFromMemento(final String memento) {
        // A null memento returns null. JSON that Jackson cannot read into Sqlite3DatabaseOrder
        // prints the stack trace and also returns null, so callers cannot tell the two cases
        // apart.
        if (memento == null) {
            return null;
        }

		ObjectMapper mapper = new ObjectMapper();
		Order order = null;
		try {
			order = mapper.readValue(memento, Sqlite3DatabaseOrder.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return order;
	}

    
}
