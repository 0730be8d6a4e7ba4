package com.solvito.android.database;

import com.solvito.android.util.PList;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the SELECT statements of Sqlite3Repository from a filter, an order, an alias and joins.
 */
class SqlBuilder {

	/** A distance function written into raw SQL, as in "distance(51.5,-0.1) AS distance". */
	private static final Pattern DISTANCE_FUNCTION =
			Pattern.compile("distance\\s*\\([^)]*\\)(\\s+AS\\s+distance)?", Pattern.CASE_INSENSITIVE);

	private final DistanceSqlWriter distanceSqlWriter = new DistanceSqlWriter();
	private final CoordExtractor coordExtractor = new CoordExtractor();

	static class ResultWrapper {
		final String sql;
		final CoordExtractor.Point foundPoint;

		ResultWrapper(final String sql, final CoordExtractor.Point foundPoint) {
			this.sql = sql;
			this.foundPoint = foundPoint;
		}
	}

	/**
	 * Selects every column of the entity's table, plus the distance column for a distance order.
	 */
	<T> String getSql(final Filter filter, final Order order, final Alias alias, final Class<T> clazz, final PList joins) {
		String select = Utils.getTypeName(clazz) + ".*";
		if (order != null && order.isUsingDistance()) {
			Point point = order.getDistanceFrom();
			select += ", " + distanceSqlWriter.getSqlForDistanceFunction(point.getX(), point.getY());
		}
		return getSql(select, filter, order, alias, clazz, joins);
	}

	/**
	 * Selects the one column named after the field.
	 */
	<T> String getSql(final Field field, final Filter filter, final Order order, final Alias alias, final Class<T> clazz, final PList joins) {
		return getSql(Utils.getTypeName(clazz) + "." + field.getName(), filter, order, alias, clazz, joins);
	}

	/**
	 * The joins PList lists, under each table name, the JOIN clauses its queries need.
	 */
	private <T> String getSql(final String select, final Filter filter, final Order order, final Alias alias, final Class<T> clazz, final PList joins) {
		String table = Utils.getTypeName(clazz);
		StringBuilder sql = new StringBuilder("SELECT ").append(select).append(" FROM ").append(table);

		if (alias != null) {
			sql.append(alias.renderSql());
		}
		List<Object> tableJoins = (joins == null) ? null : joins.getConfigurationList(table);
		if (tableJoins != null) {
			for (Object join : tableJoins) {
				sql.append(" ").append(join);
			}
		}
		if (filter != null) {
			for (String join : filter.getJoins()) {
				sql.append(" ").append(join);
			}
			sql.append(" WHERE ").append(filter.renderSQL());
		}
		if (order != null) {
			sql.append(order.renderSQL());
		}
		return sql.toString();
	}

	/**
	 * Raw SQL that calls a distance function is rewritten to compute the distance in SQL, and the
	 * point is returned with it. Otherwise the same String instance comes back with no point.
	 */
	ResultWrapper ensureDistanceUpdated(final String sql) {
		Matcher matcher = DISTANCE_FUNCTION.matcher(sql);
		if (!matcher.find()) {
			return new ResultWrapper(sql, null);
		}
		CoordExtractor.Point point = coordExtractor.extract(matcher.group());
		String distanceSql = distanceSqlWriter.getSqlForDistanceFunction(point.latitude, point.longitude);
		return new ResultWrapper(matcher.replaceFirst(Matcher.quoteReplacement(distanceSql)), point);
	}
}
