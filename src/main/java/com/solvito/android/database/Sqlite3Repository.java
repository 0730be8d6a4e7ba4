/*
 * Maps rows of one entity table to instances of a given class and writes them back. Queries are
 * built by SqlBuilder or passed in raw, executed on a connection from the factory, and every row
 * becomes a new instance filled by reflection, matching column names to declared fields; instances
 * are kept in an oid-keyed cache that load checks first. Saving converts public fields to a map
 * with Jackson and issues an INSERT OR REPLACE whose placeholder types come from the column types
 * in the config. Each public method opens a connection, closes its query or statement and hands
 * the connection back in a finally block.
 */
package com.solvito.android.database;

import com.solvito.android.kksqlite.Database;
import com.solvito.android.kksqlite.Query;
import com.solvito.android.kksqlite.Statement;
import com.solvito.android.util.PList;
import com.solvito.android.utils.SphericalDistanceCalculator;
import com.solvito.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;

final class Sqlite3Repository<T extends Entity> implements Repository<T> {

    private static final String TAG = Log.generateTag("sqlitedatabase", Sqlite3Repository.class);
    /**
     * Static and shared by every repository, and the constructor points it at the newest
     * repository's connection factory.
     */
    private static final ExtraPropertiesLoader loader = new ExtraPropertiesLoader();

    /**
     * Keyed by oid; entries are only added, never replaced, until clearCache empties the map.
     */
    private final Map<Long, T> cache = new HashMap<>();
    private final ConnectionFactory connectionFactory;
    private final PList config;
    private final PList joins;
    private final Class<T> clazz;
    /**
     * Table name to that table's "columns" map from the config, used to pick bind types and
     * GEOMETRY placeholders on save.
     */
    private final Map<String, Map> tableColumns = new HashMap<>();
    private final Set<String> tableNames;
    private final SqlBuilder sqlBuilder = new SqlBuilder();

    Sqlite3Repository(ConnectionFactory connectionFactory,
                      PList config,
                      PList joins,
                      Class<T> clazz) {
        this.connectionFactory = connectionFactory;
        this.config = config;
        this.joins = joins;
        this.clazz = clazz;
        loader.setConnectionFactory(connectionFactory);

        // Expects config "tables" to map each table name to a map that holds a "columns" entry of
        // column name to SQL type.
        Map<String, Object> tables = config.getConfigurationMap("tables");
        for (String tableName : tables.keySet()) {
            Map<String, Map> table = (Map<String, Map>) tables.get(tableName);
            tableColumns.put(tableName, table.get("columns"));
        }
        tableNames = new HashSet<>(tables.keySet());
    }

    @Override
    public long maxValue(String field) {
        // For field "price" and class Item this runs "SELECT MAX(price) FROM Item" and reads the
        // column literally named "MAX(price)".
        return value(String.format("MAX(%s)", field));
    }

    @Override
    public long minValue(String field) {
        return value(String.format("MIN(%s)", field));
    }

    /**
     * Returns 0 when the query fails, so callers cannot tell an error from a real zero.
     */
    private long value(String select) {

        long result = 0;
        Database connection = null;
        Query query = null;

        try {
            connection = connectionFactory.openConnection();
            query = connection.execQuery("SELECT " + select + " FROM " +
                    Utils.getTypeName(clazz));
            result = query.getLongField(select);
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to get value", e);
        } finally {
            safeClose(query);
            connectionFactory.closeConnection(connection);
        }

        return result;
    }

    @Override
    public int count() {

        int result = 0;
        Database connection = null;
        Query query = null;

        try {
            connection = connectionFactory.openConnection();
            query = connection.execQuery("SELECT COUNT(*) FROM " +
                    Utils.getTypeName(clazz));
            // Returns 0 when the query fails.
            result = query.getIntField(0);
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to get count", e);
        } finally {
            safeClose(query);
            connectionFactory.closeConnection(connection);
        }

        return result;
    }

    /**
     * Takes the largest oid across every configured table, not only this class's, and adds one:
     * maxima 5 and 9 give 10, and an empty database gives 1.
     */
    private int nextId() {
        int result = 0;
        Database connection = null;
        Query query = null;

        try {
            connection = connectionFactory.openConnection();
            for (String table : tableNames) {
                query = connection.execQuery("SELECT MAX(oid) FROM " + table);
                result = Math.max(query.getIntField("MAX(oid)"), result);
                // Each loop query is closed and nulled here so the finally block only closes one
                // left open by an exception.
                safeClose(query);
                query = null;
            }
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to get count", e);
        } finally {
            safeClose(query);
            connectionFactory.closeConnection(connection);
        }

        return result + 1;
    }

    @Override
    public List<T> find(Filter filter, Order order, Alias alias) {
        return findRaw(sqlBuilder.getSql(filter, order, alias, clazz, joins), getPoint(order));
    }

    @Override
    public List<Long> find(Field field, Filter filter, Order order, Alias alias) {
        List<Long> results = new ArrayList<>();
        Database connection = null;
        Query query = null;

        try {
            connection = connectionFactory.openConnection();
            query = connection.execQuery(sqlBuilder.getSql(field, filter, order, alias, clazz, joins));
            // On a null query the empty list is returned, and the finally block still releases the
            // connection.
            if (query == null) return results;
            while (!query.eof()) {
                results.add(query.getLongField(0));
                query.nextRow();
            }
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to get count", e);
        } finally {
            safeClose(query);
            connectionFactory.closeConnection(connection);
        }

        return results;
    }

    /**
     * Returns null unless the order sorts by distance, which is what switches on the distance fill
     * and the sort in findRaw.
     */
    private CoordExtractor.Point getPoint(Order order) {
        // determine the SQL to be used.
        CoordExtractor.Point coordsFromSql = null;
        if (order != null && order.isUsingDistance()) {
            Point point = order.getDistanceFrom();
            coordsFromSql = new CoordExtractor.Point(point.getX(), point.getY());
        }
        return coordsFromSql;
    }

    @Override
    public T findFirst(Filter filter, Order order, Alias alias) {

        // Without an order, a one-row page is asked for; a caller's order is used unchanged, so
        // more rows may be fetched and only the first kept.
        List<T> found = find(filter, (order == null) ? new Sqlite3DatabaseOrder(1, 0) : order, alias);

        return ((found == null) || (found.size() == 0)) ? null : found.get(0);
    }

    @Override
    public List<T> findRaw(String sql) {
        SqlBuilder.ResultWrapper wrapper = sqlBuilder.ensureDistanceUpdated(sql);
        // A different String object means the builder rewrote the distance expression, so an error
        // is logged and the rewritten text is executed.
        if (sql != wrapper.sql) {
            String msg = "deprecated please update your code and not directly inject a distance function = " + sql;
            Log.e(TAG, msg);
        }
        return findRaw(wrapper.sql, wrapper.foundPoint);
    }

    private List<T> findRaw(String sql, CoordExtractor.Point coords) {
        String msg = "sql = " + sql;
        Log.v(TAG, msg);
        List<T> results = new ArrayList<>();
        Database db = null;
        Query query = null;

        try {
            db = connectionFactory.openConnection();
            query = db.execQuery(sql);

            // Each row gets a fresh instance; a row whose instance cannot be created is logged and
            // skipped, and the loop moves on.
            while (!query.eof()) {
                try {
                    // Needs a public no-argument constructor on the entity class.
                    T foundEntity = clazz.newInstance();
                    initEntity(foundEntity, query, coords);
                    results.add(foundEntity);

                    // The first instance seen for an oid stays cached; later rows with that oid
                    // are still returned but not cached.
                    if (!cache.containsKey(foundEntity.getOid())) {
                        cache.put(foundEntity.getOid(), foundEntity);
                    }

                } catch (InstantiationException e) {
                    Log.e(TAG, "Instanciation failed", e);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "Illegal access", e);
                }

                query.nextRow();
            }

        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Error executing query: " + sql, e);
        } finally {
            safeClose(query);
            connectionFactory.closeConnection(db);
        }

        // Rows are reordered by DistanceComparator after loading, so the final order follows the
        // computed distance.
        if (coords != null) {
            Collections.sort(results, new DistanceComparator());
        }
        return results;
    }

    @Override
    public void clearCache() {
        cache.clear();
    }

    @Override
    public T load(long oid) {
        return load(oid, null);
    }

    @Override
    public T load(long oid, Alias alias) {
        // A cache hit skips the database and ignores the alias.
        T entity = cache.get(oid);
        if (entity == null) {
            // Filters on "<SimpleName>.oid", so the table must be named after the class's simple
            // name.
            Sqlite3DatabaseFilter filter = new Sqlite3DatabaseFilter(
                    clazz.getSimpleName() + ".oid", "=", oid);
            entity = findFirst(filter, null, alias);
        }
        return entity;
    }

    @Override
    public List<T> list() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public List<T> findRaw(String sql, List<Object> params) {
        throw new UnsupportedOperationException("Not implemented");
    }

    private void initEntity(T entity, Query q, CoordExtractor.Point coordsFromSql)
            throws com.solvito.android.kksqlite.Exception {
        entity.setOid(q.getLongField("oid"));
        entity.setPropertiesLoader(loader);
        entity.baseInit();
        // Stay infinite when the row has no latitude or longitude column, and those values go into
        // the distance calculation.
        double latOnEntity = Double.POSITIVE_INFINITY;
        double lonOnEntiry = Double.POSITIVE_INFINITY;

        String[] columns = q.fieldNames();

        for (int col = 0; col < columns.length; ++col) {

            String name = columns[col];
            // do eager loading
            String eagerLoadField = config.getConfiguration("configuration.eager_load." + Utils.getTypeName(clazz) + "." + name);

            try {
                if (eagerLoadField != null) {
                    try {
                        // The loaded entity is not kept here; the call only fills the cache, and
                        // any failure is logged so the row still loads.
                        load(q.getLongField(col), null);
                    } catch (java.lang.Exception e) {
                        Log.e(TAG, "Failed to load eager load field", e);
                    }
                }

                // look up the field on the class or its superclasses
                Field field = null;

                Class fieldClass = clazz;
                // Walks up the superclasses until Object, so inherited private fields are filled
                // too; columns with no matching field are skipped.
                while (field == null && !fieldClass.equals(Object.class)) {
                    try {
                        field = fieldClass.getDeclaredField(name);
                    } catch (NoSuchFieldException e) {
                        fieldClass = fieldClass.getSuperclass();
                    }
                }

                if (field != null) {
                    field.setAccessible(true);

                    Class<?> fieldType = field.getType();

                    // Dates are stored as epoch milliseconds, and SQL NULL becomes a null Date.
                    if (Date.class.equals(fieldType)) {
                        if (q.fieldIsNull(name)) {
                            field.set(entity, null);
                        } else {
                            Date value = new Date(q.getLongField(name));
                            field.set(entity, value);
                        }
                    } else if (Integer.class.equals(fieldType) || int.class.equals(fieldType)) {
                        field.set(entity, q.getIntField(name));
                    } else if (Long.class.equals(fieldType) || long.class.equals(fieldType)) {
                        long value = q.getLongField(name);
                        field.set(entity, value);
                    } else if (Double.class.equals(fieldType) || double.class.equals(fieldType)) {
                        double value = q.getDoubleField(name);
                        // A double column named latitude or longitude in any case also feeds the
                        // distance calculation.
                        if ("latitude".equalsIgnoreCase(name)) {
                            latOnEntity = value;
                        }
                        if ("longitude".equalsIgnoreCase(name)) {
                            lonOnEntiry = value;
                        }
                        field.set(entity, value);
                    } else if (String.class.equals(fieldType)) {
                        String value = q.getStringField(name, null);
                        field.set(entity, value);
                    }
                }

            } catch (IllegalAccessException e) {
                Log.e(TAG, "Illegal access", e);
            }
        }

        CoordExtractor.Point coordsFromEntity = new CoordExtractor.Point(latOnEntity, lonOnEntiry);
        updateDistanceWithCorrectValue(entity, coordsFromSql, coordsFromEntity);

        // Extra properties are loaded only after all columns are set, and loadComplete runs last.
        if (entity.isLoadExtra()) {
            entity.setExtraProperties(loader.loadExtraProperties(entity.oid));
        }
        entity.loadComplete();
    }

    /**
     * updates the distance on the entity.
     *
     * @param entity           the entity to update the distance on.
     * @param coordsFromSql    the point that the distance was measured from.
     * @param coordsFromEntity the point that the distance is measured to
     */
    private void updateDistanceWithCorrectValue(T entity, CoordExtractor.Point coordsFromSql,
                                                CoordExtractor.Point coordsFromEntity) {
        if (coordsFromSql != null) {
            try {
                // getField only sees public fields, including inherited ones, and throws when none
                // is named "distance", which is logged.
                Field distance = clazz.getField("distance");
                if (distance != null) {
                    distance.setAccessible(true);

                    double lat1 = coordsFromSql.latitude;
                    double lon1 = coordsFromSql.longitude;

                    // The first point is the query's origin, the second the row's own latitude and
                    // longitude.
                    double lat2 = coordsFromEntity.latitude;
                    double lon2 = coordsFromEntity.longitude;


                    double distanceVal = SphericalDistanceCalculator.getDistance(lat1, lon1, lat2, lon2);

                    Log.v(TAG, String.format(
                            "lat1 %s, lon1 %s, lat2 %s, lon2 %s :: x= %s :: oid = %s",
                            lat1, lon1, lat2, lon2, distanceVal, entity.oid));

                    distance.set(entity, distanceVal);
                }
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "failed to find distance field on class", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "failed to mutate the field value on class ", e);
            }
        }
    }

    @Override
    public SaveResult saveEntity(T entity) {
        ObjectMapper mapper = new ObjectMapper();
        // All auto-detection is turned off and then only public fields are enabled, so the map
        // holds exactly the public fields.
        mapper.setVisibility(JsonMethod.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY);

        SaveResult result;
        Database db = null;
        try {
            db = connectionFactory.openConnection();
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to connect to database", e);
            // Returns before any change to the entity when no connection opens.
            return SaveResult.SaveResultFailedOpenConnection;
        }

        // An oid of 0 means new: one past the largest oid in all tables is assigned, and the
        // entity keeps it even if the save later fails.
        if (entity.oid == 0){
            entity.oid = nextId();
        }

        // The timestamp field is looked for on the class and then only on its direct superclass.
        if (!wasTimestampUpdated(entity, clazz)) {
            wasTimestampUpdated(entity, clazz.getSuperclass());
        }

        assert (db != null);

        //noinspection unchecked
        Map<String, Object> objectMap = mapper.convertValue(entity, Map.class);
        String columns = "";
        String bindPoints = "";
        boolean first = true;

        // Columns and placeholders come from the same key order as the bind loop, so the i-th ?
        // matches the i-th column. For example, {oid, name} gives " oid , name " and " ? , ? ". A
        // GEOMETRY column's ? is passed through GeomFromText.
        for (String col : objectMap.keySet()) {
            columns = columns + (first ? "" : ",") + String.format(" %s ", col);
            // Every key other than oid must appear in this table's configured columns, since both
            // this lookup and bindValue read the type from there.
            bindPoints = bindPoints + (first ? "" : ",")
                    + ("GEOMETRY".equalsIgnoreCase(String.valueOf(tableColumns.get(Utils.getTypeName(clazz)).get(col))) ? " GeomFromText(?) " : " ? ");
            first = false;
        }

        // INSERT OR REPLACE makes one call serve as both insert and update for an existing oid.
        String sql = "INSERT OR REPLACE INTO " + Utils.getTypeName(clazz) + " (" + columns + ") VALUES(" + bindPoints + ")";

        Statement statement;
        try {
            statement = db.compileStatement(sql);
            int i = 1;

            for (String col : objectMap.keySet()) {
                // Placeholders are 1-based, so the first key binds to index 1.
                bindValue(objectMap.get(col), col, i, statement);
                i++;
            }
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to prepare statement", e);
            connectionFactory.closeConnection(db);
            return SaveResult.SaveResultFailedPrepareStatement;
        }

        try {
            if (statement != null) {
                statement.execDML();
            }
            result = SaveResult.SaveResultOK;
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to execute save", e);
            result = SaveResult.SaveResultFailedExecuteSave;
        } finally {
            // The statement and connection are released on both success and failure.
            safeClose(statement);
            connectionFactory.closeConnection(db);
        }

        return result;
    }

    private boolean wasTimestampUpdated(T entity, Class clazz) {

        boolean updated = false;
        try {
            Field timestamp = clazz.getDeclaredField("timestamp");
            if (timestamp != null) {
                timestamp.setAccessible(true);
                // Stores the current time in epoch milliseconds, so the field must accept a long.
                timestamp.set(entity, new Date().getTime());
                updated = true;
            }
        } catch (NoSuchFieldException e) {
            String msg = "missing the 'timestamp' field, cannot update";
            Log.v(TAG, msg, e);
        } catch (IllegalAccessException e) {
            String msg = "cannot update the 'timestamp' field.";
            Log.e(TAG, msg, e);
        }

        return updated;
    }

    @Override
    public void deleteEntity(T entity) {

        Database connection = null;
        Statement stmt = null;
        try {
            connection = connectionFactory.openConnection();
            stmt = connection.compileStatement(
                    "DELETE FROM " + Utils.getTypeName(clazz) + " WHERE oid = ?");
            // Only the oid is used, so any instance with the same oid deletes the row.
            stmt.bind(1, entity.oid);
            stmt.execDML();
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to delete entity", e);
        } finally {
            safeClose(stmt);
            connectionFactory.closeConnection(connection);
        }
    }

    @Override
    public void removeEntityFromCache(T entity) {
        throw new UnsupportedOperationException("Not implemented");
    }

    private void bindValue(Object value, String colName, int idx, Statement stmt) {
        String type;

        // oid is not taken from the config and is always bound as BIGINT.
        if (colName.equals("oid")) {
            type = "BIGINT";
        } else {
            type = tableColumns.get(Utils.getTypeName(clazz)).get(colName).toString().toUpperCase();
        }

        try {
            // A type outside these five leaves the placeholder unbound, which SQLite treats as
            // NULL.
            if (type.equals("VARCHAR")) {
                stmt.bind(idx, (String) value);
            } else if (type.equals("INT")) {
                // A null INT is written as 0 rather than NULL.
                if (value == null) stmt.bind(idx, 0);
                else stmt.bind(idx, (Integer) value);
            } else if (type.equals("BIGINT")) {
                stmt.bind(idx, (Long) value);
            } else if (type.equals("GEOMETRY")) {
                // GEOMETRY values are bound as their string form, and the SQL wraps the
                // placeholder in GeomFromText.
                stmt.bind(idx, String.valueOf(value));
            }  else if (type.equals("DOUBLE")) {
                stmt.bind(idx, (Double) value);
            }
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Could not bind a variable", e);
        }
    }

    @Override
    public void updateColumn(String table, String column, String value, String whereClause, String[] whereArgs) {
        Database connection = null;

        try {
            connection = connectionFactory.openConnection();
            connection.update(table, column, value, whereClause, whereArgs);
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to update value", e);
        } finally {
            connectionFactory.closeConnection(connection);
        }
    }

    @Override
    public void updateTableWithColumn(String table, String column) {
        Database connection = null;
        Query query = null;
        Statement stmt = null;

        try {
            connection = connectionFactory.openConnection();
            // The query is only used to read the table's column names; fieldExists returns -1 for
            // a name that is absent.
            query = connection.execQuery("SELECT * FROM " + table);

            if (query.fieldExists(column) == -1) {
                stmt = connection.compileStatement(
                        "ALTER TABLE " + table + " ADD COLUMN " + column + " VARCHAR");
                stmt.execDML();
            }
        } catch (com.solvito.android.kksqlite.Exception e) {
            Log.e(TAG, "Failed to update value", e);
        } finally {
            safeClose(stmt);
            safeClose(query);
            connectionFactory.closeConnection(connection);
        }

    }

    /**
     * Closing errors are logged rather than thrown, so cleanup in finally blocks never hides the
     * result.
     */
    private void safeClose(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (com.solvito.android.kksqlite.Exception e) {
                Log.e(TAG, "Failed to close statement", e);
            }
        }
    }

    private void safeClose(Query query) {
        if (query != null) {
            try {
                query.close();
            } catch (com.solvito.android.kksqlite.Exception e) {
                Log.e(TAG, "Failed to close query", e);
            }
        }
    }
}
