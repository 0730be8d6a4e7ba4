/*
 * Describes one page of a query: the sort expression, an optional case-insensitive collation, a
 * page size, an offset and a point to measure distance from. Paging methods return new copies that
 * differ only in offset, renderSQL turns the values into an ORDER BY / LIMIT / OFFSET suffix, and
 * memento serialises the fields to JSON through the Jackson property names.
 */
package com.solvito.android.database;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;

final class Sqlite3DatabaseOrder implements Serializable, Order {

    private static final long serialVersionUID = 1373374303605455664L;
    /**
     * Point stored by the constructors that take no point, so distanceFrom is set even when
     * ordering is not by distance.
     */
    private static Point defaultPoint = new Point(-1001.0, -1001.0);

    @JsonProperty("limit")
    private int limit;

    @JsonProperty("offset")
    private int offset;

    @JsonProperty("order")
    private String order;

    @JsonProperty("distanceFrom")
    private Point distanceFrom;

    @JsonProperty("ignoreCase")
    private boolean ignoreCase;

    public Sqlite3DatabaseOrder() {
    }

    public Sqlite3DatabaseOrder(int limit, int offset) {
        this(limit, offset, null, defaultPoint, false);
    }

    public Sqlite3DatabaseOrder(int limit, int offset, String orderBy, boolean ignoreCase) {
        this(limit, offset, orderBy, defaultPoint, ignoreCase);
    }

    public Sqlite3DatabaseOrder(int limit, int offset, Point point, boolean ignoreCase) {
        // Point-based constructors order by the literal expression "distance", which is what
        // isUsingDistance tests for.
        this(limit, offset, "distance", point, ignoreCase);
    }

    public Sqlite3DatabaseOrder(int limit, int offset, Point point) {
        this(limit, offset, "distance", point, false);
    }

    private Sqlite3DatabaseOrder(int limit, int offset, String order, Point point, boolean ignoreCase) {
        this.limit = limit;
        this.offset = offset;
        this.order = order;
        this.distanceFrom = point;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public Order nextPage() {
        // Advances by one page: limit 20 at offset 40 gives a copy with offset 60.
        return new Sqlite3DatabaseOrder(limit, (offset + limit), order, distanceFrom, ignoreCase);
    }

    @Override
    public Order firstPage() {
        return new Sqlite3DatabaseOrder(limit, 0, order, distanceFrom, ignoreCase);
    }

    @Override
    public Order pageFromOffset(int offset) {
        return new Sqlite3DatabaseOrder(limit, offset, order, distanceFrom, ignoreCase);
    }

    @JsonIgnore
    @Override
    public boolean isUsingDistance() {
        // A prefix test, so "distance" and "distance DESC" both count, while null or anything
        // shorter than eight characters does not.
        return order != null && order.length() >= 8 && order.substring(0, 8).equals("distance");
    }

    @Override
    public String getOrder() {
        return order;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public Point getDistanceFrom() {
        return distanceFrom;
    }

    @Override
    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    @Override
    public String renderSQL() {

        StringBuilder sql = new StringBuilder();

        if (order != null) {
            sql.append(" ORDER BY ");
            sql.append(order);
            sql.append(" ");
            if (ignoreCase) sql.append("COLLATE NOCASE ");
        }
        if (limit > 0) {
            sql.append(" LIMIT ");
            sql.append(limit);
        }
        if (offset > 0) {
            sql.append(" OFFSET ");
            sql.append(offset);
        }

        return sql.toString();
    }

    @Override
    public String memento() {

        // Returns null when Jackson fails to write the object, after printing the stack trace.
        ObjectMapper mapper = new ObjectMapper();
        String json = null;
        try {
            json = mapper.writeValueAsString(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }


}
