package com.solvito.android.database;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Reads and writes the entities of one class in the table named after that class. T is left
 * unbounded: raw callers (keystone) pass entities typed as Object.
 */
public interface Repository<T> {

	public long maxValue(String field);

	public long minValue(String field);

	public int count();

	public List<T> find(Filter filter, Order order, Alias alias);

	/** The values of one long column of the matching rows. */
	public List<Long> find(Field field, Filter filter, Order order, Alias alias);

	public T findFirst(Filter filter, Order order, Alias alias);

	public List<T> findRaw(String sql);

	public List<T> findRaw(String sql, List<Object> params);

	public void clearCache();

	public T load(long oid);

	public T load(long oid, Alias alias);

	public List<T> list();

	/** An entity with oid 0 is given a new oid before it is written. */
	public SaveResult saveEntity(T entity);

	public void deleteEntity(T entity);

	public void removeEntityFromCache(T entity);

	public void updateColumn(String table, String column, String value, String whereClause, String[] whereArgs);

	public void updateTableWithColumn(String table, String column);
}
