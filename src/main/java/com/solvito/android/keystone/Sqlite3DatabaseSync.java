/*
 * Synchronises local SQLite tables with a server over HTTP, using the table settings in the
 * configuration. Tables marked for push have their rows uploaded in batches as JSON, and each
 * batch is deleted locally once the server accepts it. All other requested tables are pulled page
 * by page from the last local lastUpdated value. Each page's changes and deletions are written in
 * one transaction across the table, its join table and its location table. A single lock keeps
 * syncs from overlapping, and a shared DatabaseSyncProgress carries page counts, deleted oids and
 * error codes (1 no or bad response, 2 row count mismatch, 3 access refused).
 */
package com.solvito.android.keystone;

import com.solvito.android.database.ConnectionFactory;
import com.solvito.android.database.Func2;
import com.solvito.android.database.OrderFactory;
import com.solvito.android.database.Repository;
import com.solvito.android.kksqlite.Database;
import com.solvito.android.kksqlite.Query;
import com.solvito.android.kksqlite.Statement;
import com.solvito.android.util.PList;
import com.solvito.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.BooleanNode;
import org.codehaus.jackson.node.NumericNode;

final class Sqlite3DatabaseSync implements SyncClient {
    private static final String TAG = Log.generateTag("sqlitedatabase", Sqlite3DatabaseSync.class);

    /**
     * A fixed locale makes %d in the sync URLs print ASCII digits whatever the device locale is.
     */
    private static final Locale SYNC_LOCALE = new Locale("en", "US");

    /**
     * Type codes for createStatement. UPSERT builds INSERT OR REPLACE, and DELETE matches only on
     * oid.
     */
    private static final int INSERT_STATEMENT = 1;
    private static final int UPDATE_STATEMENT = 2;
    private static final int DELETE_STATEMENT = 3;
    private static final int UPSERT_STATEMENT = 4;

    private final ConnectionFactory connectionFactory;
    private final WebExecutor webExecutor;
    /**
     * Filled once by the constructor and read-only afterwards. A table lands in pushedTables only
     * when push is true and pull is false.
     */
    private final List<String> pulledTables;
    private final List<String> pushedTables;
    /**
     * Table name to a map of column name to declared type. Its keys fix the columns and bind order
     * of every statement, and its values drive bindPoint and bindValue.
     */
    private final Map<String, Map> tableColumns;
    /**
     * Every configured table gets an entry here, with a null value when it has no join table.
     */
    private final Map<String, String> joinedTables;
    /**
     * Only tables whose options name a location_table have an entry.
     */
    private final Map<String, String> locationTables;

    private final String syncUrlTemplate;
    private final String syncPushUrl;
    /**
     * Batch size of each push request; 0 when the setting is missing.
     */
    private final int syncPushBatch;

    private final Func2<String, Repository> repoDelegate;
    private final OrderFactory orderFactory;

    /**
     * Held for the whole of synchroniseEntities; inProgress and setBasicAuthInHeader only probe it
     * with tryLock.
     */
    private final Lock syncInProgressLock = new ReentrantLock();
    private DatabaseSyncProgress progress;
    /**
     * Stays false until the first synchroniseEntities call that gets the lock, so inProgress
     * reports true before any sync has run.
     */
    private boolean syncAttempted;

    public Sqlite3DatabaseSync(PList config,
            ConnectionFactory connectionFactory,
            WebExecutor webExecutor,
            Func2<String, Repository> repoDelegate,
            OrderFactory orderFactory) {
        pulledTables = new LinkedList<String>();
        pushedTables = new LinkedList<String>();
        tableColumns = new HashMap<String, Map>();
        joinedTables = new HashMap<String, String>();
        locationTables = new HashMap<String, String>();
        this.webExecutor = webExecutor;
        syncPushUrl = config.getConfiguration("configuration.sync_url");
        this.orderFactory = orderFactory;
        syncPushBatch = Unbox.safely(config.getConfigurationInteger("configuration.push_sync_batch"));
        this.repoDelegate = repoDelegate;
        // With table "jobs", lastUpdated 1500 and page 2, this formats to
        // "<sync_url>jobs?from=1500&page=2".
        syncUrlTemplate = config.getConfiguration("configuration.sync_url") + "%s?from=%d&page=%d";
        this.connectionFactory = connectionFactory;

        progress = new DatabaseSyncProgress();

        Map<String, Object> tables = config.getConfigurationMap("tables");
        for (String tableName : tables.keySet()) {
            Map<String, Map> tableConfiguration = (Map<String, Map>) tables.get(tableName);
            // Each table entry needs an options map; sync, push and pull flags that are absent
            // count as false.
            boolean syncTable = Unbox.safely((Boolean) tableConfiguration.get("options")
                    .get("sync"));

            boolean pushTable = Unbox.safely((Boolean) tableConfiguration.get("options")
                    .get("push"));
            boolean pullTable = Unbox.safely((Boolean) tableConfiguration.get("options")
                    .get("pull"));

            // Example: sync, push and pull all true puts the table in pulledTables; sync and push
            // true with pull false puts it in pushedTables; sync false puts it in neither list. In
            // every case the join and columns entries below are still recorded, so the table can
            // be synced by name.
            if (syncTable) {
                if (pushTable && !pullTable) {
                    pushedTables.add(tableName);
                } else {
                    pulledTables.add(tableName);
                }
            }
            joinedTables.put(tableName, (String) tableConfiguration.get("options")
                    .get("join"));
            tableColumns.put(tableName, tableConfiguration.get("columns"));

            String locationTable = (String) tableConfiguration.get("options")
                    .get("location_table");
            if (locationTable != null) {
                locationTables.put(tableName, locationTable);
            }

        }
    }

    @Override
    public boolean inProgress() {
        // reported as in progress until a sync has been attempted and the lock is free
        if (syncInProgressLock.tryLock()) {
            // The probe is released at once. Because ReentrantLock is reentrant, the thread
            // running a sync gets here too and sees false.
            syncInProgressLock.unlock();
            return !syncAttempted;
        } else {
            return true;
        }
    }

    @Override
    public void synchroniseAllEntities() throws com.solvito.android.database.Exception {
        // Pulls run before pushes because of this order.
        List<String> allEntities = new LinkedList<String>();
        allEntities.addAll(pulledTables);
        allEntities.addAll(pushedTables);
        // Only a full sync clears the deleted-oid list; single-table and partial syncs add to it.
        progress.resetDeletedOidList();
        synchroniseEntities(allEntities);
    }

    @Override
    public DatabaseSyncProgress getProgress() {
        return progress;
    }

    @Override
    public void setBasicAuthInHeader(String username, String password) {
        // When a sync holds the lock, the new credentials are dropped without any error.
        if (syncInProgressLock.tryLock()) {
            webExecutor.setBasicAuthUserHeader(username, password);
            syncInProgressLock.unlock();
        }
    }

    @Override
    public void synchroniseEntities(List<String> entityClasses)
            throws com.solvito.android.database.Exception {
        // If another sync holds the lock, the call returns at once, having synced nothing and
        // recorded no error.
        if (syncInProgressLock.tryLock()) {
            // The lock is released however the sync ends, so a failed pull does not block later
            // syncs.
            try {
                // basicly so we know we've started one
                syncAttempted = true;
                // Built once before the loop, over every pulled table rather than only the
                // requested ones, so each pull in this run sends the same projection list.
                String pullableTables = lastUpdatedList(pulledTables);

                // Cleared at the start; a later non-zero code overwrites an earlier one, so
                // progress keeps the code of the last failing table.
                progress.setError(0);

                int error;
                for (String table : entityClasses) {
                    // Any table not in pushedTables is pulled, including names that are in neither
                    // list.
                    if (pushedTables.contains(table)) {
                        Log.v(TAG, "PUSH syncing " + table);
                        error = pushTable(table);
                    } else {
                        Log.v(TAG, "PULL syncing " + table);
                        error = pullTable(table, pullableTables);
                    }

                    if (error != 0) {
                        progress.setError(error);
                    }

                    // Code 3 comes from a 401 or 403 reply, so the remaining tables are skipped.
                    if (error == 3) {
                        // can't see the point of any further requests.
                        break;
                    }

                }
            } finally {
                syncInProgressLock.unlock();
            }
            Log.d(TAG, "sync complete");
        }
    }

    /**
     * Pushes a table in batches until its repository is empty or a request fails. Each round reads
     * up to syncPushBatch entities at offset 0, serialises them, sends a PUT, and deletes them
     * locally on a 201 reply. Deleting sent rows is what moves the next round on to fresh rows.
     * Returns 3 on 401 or 403 and 0 in every other case, including a missing repository, a
     * serialisation error or a non-201 status, which are only logged.
     */
    private int pushTable(String table) {
        Repository repository = repoDelegate.invoke(table);
        if (repository != null) {
            boolean failed = false;
            while (!failed && repository.count() > 0) {
                List entities = repository.find(null,
                        orderFactory.orderWithLimit(syncPushBatch, 0), null);
                ObjectMapper mapper = new ObjectMapper();
                // All auto-detection is switched off and then only public fields are re-enabled,
                // so getters and setters are ignored when building the JSON.
                mapper.setVisibility(JsonMethod.ALL, JsonAutoDetect.Visibility.NONE);
                mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY);

                String serialized = null;
                try {
                    serialized = mapper.writeValueAsString(entities);
                } catch (IOException e) {
                    Log.e(TAG,
                            String.format("Problem serializing table '%s' for push sync", table),
                            e);
                }
                // A batch that could not be serialised ends the loop, since retrying would read
                // the same rows again.
                if (serialized == null) {
                    failed = true;
                    continue;
                }

                // The push URL is the configured sync_url followed directly by the table name,
                // with no query string.
                WebResponse response = webExecutor.putJson(syncPushUrl + table, serialized);
                if (response.status == 403 || response.status == 401) {
                    // no point in sending to any other tables if we aren't allowed any.
                    return 3;
                }

                if (response.status != 201) {
                    Log.w(TAG, String.format("Failed to push entity set '%s' with status code %s",
                            table,
                            response.status));
                    failed = true;
                    continue;
                }

                // Rows are removed only after a 201, so a batch the server rejected stays for the
                // next sync.
                for (Object entity : entities) {
                    repository.deleteEntity(entity);
                }
            }
        } else {
            Log.w(TAG, String.format("No repository found for push table '%s'", table));
        }

        return 0;
    }

    @Override
    public void synchroniseEntity(String entityClass)
            throws com.solvito.android.database.Exception {
        // Neither takes the sync lock nor sets syncAttempted. The pull passes null projection
        // tables, so a projected first page sends "projectionTables=null".
        if (pushedTables.contains(entityClass)) {
            Log.v(TAG, "PUSH syncing " + entityClass);
            // The error is always overwritten, so a successful single sync clears an earlier error
            // code.
            progress.setError(pushTable(entityClass));
        } else {
            Log.v(TAG, "PULL syncing " + entityClass);
            progress.setError(pullTable(entityClass, null));
        }
    }

    // return 0 for no error
    private int pullTable(String tableName, String projectionTables)
            throws com.solvito.android.database.Exception {
        // Pulls one table page by page, starting from the newest local lastUpdated and stopping
        // when the server reports no more_results. Returns 0 on success, 1 when a request fails or
        // its reply lacks more_results, 2 when the final row count differs from the server's
        // integrity value, and 3 on 401 or 403. Database failures are thrown instead, after the
        // open page is rolled back.
        boolean hasMore = true;
        int page = 0;
        int errorValue = 0;
        String joinTable = joinedTables.get(tableName);
        String locationTable = locationTables.get(tableName);
        // Holds at most one value: the integrity count from the most recent page.
        List<Integer> integrity = new ArrayList<Integer>();
        long lastUpdated;
        Database database;

        Log.d(TAG, "Inside the syncTable method : " + tableName);
        String findLastUpdatedSql;

        try {
            database = connectionFactory.openConnection();
        } catch (Exception e) {
            throw new com.solvito.android.database.Exception("Could not open database file for sync",
                    e);
        }

        // Every exit below closes the connection; one between BEGIN and COMMIT first rolls the
        // page back.
        boolean pageOpen = false;
        try {
            // With a join table, MAX(lastUpdated) is taken over the NATURAL JOIN of both tables.
            if (joinTable == null) {
                findLastUpdatedSql = "SELECT MAX(lastUpdated) FROM " + tableName;
            } else {
                findLastUpdatedSql = "SELECT MAX(lastUpdated) FROM " + tableName
                        + " NATURAL JOIN " + joinTable;
            }

            Query lastUpdatedQuery = null;
            try {
                lastUpdatedQuery = database.execQuery(findLastUpdatedSql);
                lastUpdated = lastUpdatedQuery.getLongField(0);
            } catch (Exception e) {
                // If the query fails, from=0 asks the server for the table's full contents.
                lastUpdated = 0;
            } finally {
                if (lastUpdatedQuery != null) {
                    try {
                        lastUpdatedQuery.close();
                    } catch (Exception e) {
                        Log.e(TAG, "Cannot close lastUpdated query", e);
                    }
                }
            }

            while (hasMore) {
                // Projection is requested only while progress has no page count yet. Once a reply
                // sets a non-zero count, later pages and tables skip it.
                boolean useProjection = progress != null && progress.getPages() == 0;

                String url = String.format(SYNC_LOCALE,
                        syncUrlTemplate,
                        tableName,
                        lastUpdated,
                        page);

                if (useProjection) {
                    url += String.format(SYNC_LOCALE,
                            "&projection=true&projectionTables=%s",
                            projectionTables);
                }
                ObjectMapper mapper = new ObjectMapper();
                JsonFactory factory = mapper.getJsonFactory();
                JsonParser parser;
                JsonNode sync;
                try {
                    // The status is read from the executor after get returns, so it belongs to
                    // this request.
                    parser = factory.createJsonParser(webExecutor.get(url));
                    int statusCode = webExecutor.getStatusCode();
                    if (statusCode == 403 || statusCode == 401) {
                        // no point in continuing if we can't get any more
                        return 3;
                    }
                    sync = parser.readValueAsTree();

                } catch (Exception e) {
                    Log.e(TAG, "Error connecting for sync", e);
                    return 1;
                }

                // Both checks come before BEGIN, so no transaction is open on these early returns.
                if (sync == null || sync.get("more_results") == null) {
                    // no results?
                    errorValue = 1;
                    return errorValue;
                }
                hasMore = sync.get("more_results").getBooleanValue();

                if (useProjection) {
                    JsonNode projectionPages = sync.get("projectionPages");
                    // A reply without projectionPages sets the count to 0, so the next page asks
                    // for projection again.
                    progress.setPages(projectionPages != null ? projectionPages.getIntValue() : 0);
                }

                try {
                    // Each page is its own transaction: pages already committed stay when a later
                    // page fails.
                    database.execDML("BEGIN");
                    pageOpen = true;
                } catch (com.solvito.android.kksqlite.Exception e) {
                    throw new com.solvito.android.database.Exception("Could not start transaction", e);
                }

                // Each "changed" object is upserted into the table, its join table and its
                // location table in that order. Each statement takes that table's configured
                // columns from the same object and uses its "id" as oid.
                Iterator<JsonNode> changes = sync.get("changed")
                        .getElements();
                while (changes.hasNext()) {
                    JsonNode change = changes.next();
                    Statement stmt = null;
                    try {
                        stmt = createStatement(UPSERT_STATEMENT, tableName, change, database);
                        stmt.execDML();
                    } catch (com.solvito.android.kksqlite.Exception e) {
                        Log.d(TAG, "Unable to execute upsert table location stmt", e);
                        // Thrown while pageOpen is true, so the finally block below rolls the page
                        // back.
                        throw new com.solvito.android.database.Exception("Could not execute statement",
                                e);
                    } finally {
                        if (stmt != null) {
                            try {
                                stmt.close();
                            } catch (com.solvito.android.kksqlite.Exception e) {
                                Log.d(TAG,
                                        "Unable to close upsert table stmt connection - ignore",
                                        e);
                            }
                        }
                    }

                    if (joinTable != null) {
                        try {
                            stmt = createStatement(UPSERT_STATEMENT, joinTable, change, database);
                            stmt.execDML();
                        } catch (com.solvito.android.kksqlite.Exception e) {
                            Log.d(TAG, "Unable to execute upsert join location stmt", e);
                            throw new com.solvito.android.database.Exception("Could not execute statement",
                                    e);
                        } finally {
                            if (stmt != null) {
                                try {
                                    stmt.close();
                                } catch (com.solvito.android.kksqlite.Exception e) {
                                    Log.d(TAG,
                                            "Unable to close upsert join stmt connection - ignore",
                                            e);
                                }
                            }
                        }
                    }

                    if (locationTable != null) {
                        try {
                            stmt = createStatement(UPSERT_STATEMENT, locationTable, change, database);
                            stmt.execDML();
                        } catch (com.solvito.android.kksqlite.Exception e) {
                            Log.d(TAG, "Unable to execute upsert location stmt", e);
                            throw new com.solvito.android.database.Exception("Could not execute statement",
                                    e);
                        } finally {
                            if (stmt != null) {
                                try {
                                    stmt.close();
                                } catch (com.solvito.android.kksqlite.Exception e) {
                                    Log.d(TAG,
                                            "Unable to close upsert location stmt connection - ignore",
                                            e);
                                }
                            }
                        }
                    }
                }
                // Deletions are applied inside the same transaction, after the page's upserts.
                Iterator<JsonNode> deletedItems = sync.get("deleted")
                        .getElements();
                deleteEntries(deletedItems, database, tableName);

                try {
                    // Cleared before COMMIT, so the finally block neither rolls back a committed
                    // page nor repeats the rollback the catch below already attempted.
                    pageOpen = false;
                    database.execDML("COMMIT");
                } catch (com.solvito.android.kksqlite.Exception e) {
                    Log.d(TAG, "Exception on commit - attempt rollback", e);
                    boolean rollbackSuccessful = false;
                    try {
                        database.execDML("ROLLBACK");
                        rollbackSuccessful = true;
                    } catch (com.solvito.android.kksqlite.Exception e2) {
                        Log.d(TAG, "Exception on rollback after exception on commit - ignore", e);
                    }
                    throw new com.solvito.android.database.Exception("Could not commit transaction. Rollback "
                            + (rollbackSuccessful ? "SUCCESS" : "FAILURE"), e);
                }

                // Only the page number advances; every page of this pull sends the same from
                // value.
                page++;
                integrity.clear();
                // Each reply must carry an "integrity" array. Only its first element from the last
                // page is kept for the check below.
                integrity.add(sync.get("integrity").get(0)
                        .getIntValue());

                if (progress != null) {
                    progress.incrementDone();
                }
            }

            // Runs once after the last page: code 2 when the local COUNT(*) of the table differs
            // from the server's integrity value.
            if (!verifyTable(tableName, integrity, database) && errorValue == 0) {
                errorValue = 2;
            }
            if (progress != null && errorValue != 0) {
                progress.setError(errorValue);
            }

            Log.v(TAG, "At the end of syncTable method: " + tableName);
            return errorValue;
        } finally {
            if (pageOpen) {
                try {
                    database.execDML("ROLLBACK");
                } catch (com.solvito.android.kksqlite.Exception e) {
                    Log.d(TAG, "Exception on rollback after a failed page - ignore", e);
                }
            }
            // Reached on every exit, including early returns and thrown exceptions, so the
            // connection is always closed.
            connectionFactory.closeConnection(database);
        }
    }

    /**
     * Applies server deletions. A local row is removed only when the deletion is strictly newer
     * than the row's lastUpdated. The removal covers the table and any join and location table,
     * matched on oid = targetId. Rows the device does not have, or whose timestamp cannot be read,
     * are skipped.
     */
    private void deleteEntries(Iterator<JsonNode> deletedItems, Database database, String table)
            throws com.solvito.android.database.Exception {
        while (deletedItems.hasNext()) {
            JsonNode deleted = deletedItems.next();
            String joinTable = joinedTables.get(table);
            String locationTable = locationTables.get(table);
            // lastUpdated is read from the join table when there is one, and otherwise from the
            // table itself.
            String timestampTable = joinTable == null ? table : joinTable;

            long targetId = deleted.get("targetId")
                    .getLongValue();
            Query q = null;
            long updated;
            try {
                q = database.execQuery("SELECT lastUpdated FROM " + timestampTable
                        + " WHERE oid = "
                        + targetId);

                // The target is unknown locally, so there is nothing to delete.
                if (q.eof()) {
                    // don't know about this object - continue
                    continue;
                }

                updated = q.getLongField(0);
            } catch (com.solvito.android.kksqlite.Exception e) {
                Log.e(TAG, "Exception checking lastUpdated", e);
                continue;
            } finally {
                if (q != null) {
                    try {
                        q.close();
                    } catch (Exception e) {
                        Log.d(TAG, "Unable to close query - lastupdated - ignore", e);
                    }
                }
            }

            // Example: a local lastUpdated of 100 and a deletion created at 120 deletes the row;
            // with both equal to 120 the row is kept.
            if (updated < deleted.get("created")
                    .getLongValue()) {
                Log.d(TAG, "Will delete: " + targetId);
                progress.addDeletedOid(targetId);

                // the deletion is newer than the local record - delete it!
                Statement s = createStatement(DELETE_STATEMENT, table, deleted, database);
                try {
                    s.execDML();
                } catch (com.solvito.android.kksqlite.Exception e) {
                    // The exception carries no cause. pullTable's finally block rolls back the
                    // open page.
                    throw new com.solvito.android.database.Exception("Could not execute delete statement");
                } finally {
                    try {
                        s.close();
                    } catch (com.solvito.android.kksqlite.Exception e) {
                        Log.d(TAG, "Unable to close statement - delete - ignore", e);
                    }
                }

                if (joinTable != null) {
                    s = createStatement(DELETE_STATEMENT, joinTable, deleted, database);
                    try {
                        s.execDML();
                    } catch (com.solvito.android.kksqlite.Exception e) {
                        throw new com.solvito.android.database.Exception("Could not execute delete join statement");
                    } finally {
                        try {
                            s.close();
                        } catch (com.solvito.android.kksqlite.Exception e) {
                            Log.d(TAG,
                                    "Unable to close statement - delete join - ignore",
                                    e);
                        }
                    }
                }

                if (locationTable != null) {
                    s = createStatement(DELETE_STATEMENT, locationTable, deleted, database);
                    try {
                        s.execDML();
                    } catch (com.solvito.android.kksqlite.Exception e) {
                        throw new com.solvito.android.database.Exception("Could not execute delete location statement");
                    } finally {
                        try {
                            s.close();
                        } catch (com.solvito.android.kksqlite.Exception e) {
                            Log.d(TAG,
                                    "Unable to close statement - delete location - ignore",
                                    e);
                        }
                    }
                }
            }

        }
    }

    /**
     * Builds the projection list as "table:lastUpdated" pairs joined by commas, for example
     * "jobs:1500,sites:-1". A table whose query fails gets -1, and so does every table when the
     * connection could not be opened, because each query then throws. An empty list gives "".
     */
    private String lastUpdatedList(List<String> tables) {
        StringBuilder result = new StringBuilder();
        long lastUpdated;
        Database database = null;
        try {
            database = connectionFactory.openConnection();
        } catch (Exception e) {
            Log.d(TAG, "Cannot open database connection for lastUpdatedCheck", e);
        }

        for (String table : tables) {
            String joinTable = joinedTables.get(table);
            String findLastUpdatedSql;
            if (joinTable == null) {
                findLastUpdatedSql = String.format("SELECT MAX(lastUpdated) FROM %s", table);
            } else {
                findLastUpdatedSql = String.format("SELECT MAX(lastUpdated) FROM %s NATURAL JOIN %s",
                        table,
                        joinTable);
            }

            Query lastUpdatedQuery = null;
            try {
                lastUpdatedQuery = database.execQuery(findLastUpdatedSql);
                lastUpdated = lastUpdatedQuery.getLongField(0);
            } catch (Exception e) {
                // -1 sets a failed lookup apart from 0, which would be a real timestamp.
                lastUpdated = -1;
            } finally {
                if (lastUpdatedQuery != null) {
                    try {
                        lastUpdatedQuery.close();
                    } catch (Exception e) {
                        Log.e(TAG, "Cannot close lastUpdated query", e);
                    }
                }
            }

            result.append(String.format("%s:%d,", table, lastUpdated));
        }
        connectionFactory.closeConnection(database);
        // strip the trailing comma, if any
        return result.length() > 0 ? result.substring(0, result.length() - 1) : "";
    }

    /**
     * Compiles a statement for a table and binds it from a JSON object. Column parameters take
     * indices 1..n in the order of columnNames, and oid takes n+1. A DELETE binds only index 1,
     * from "targetId". A column missing from the JSON leaves its parameter unbound.
     */
    private Statement createStatement(int type, String table, JsonNode values, Database database)
            throws com.solvito.android.database.Exception {

        String sql;
        String columns;
        String bindPoints;
        Statement s;
        int i;
        // One list feeds both the SQL text and the binding loop, so the column order and the
        // parameter indices always match.
        List<String> columnNames = new ArrayList<String>(tableColumns.get(table)
                .keySet());

        switch (type) {
            case INSERT_STATEMENT:
            case UPSERT_STATEMENT:
                // Example: columns a and b give "( a ,  b ,  oid) VALUES( ? , ? , ? )", one bind
                // point per column plus one for oid; a GEOMETRY column's is GeomFromText(?).
                columns = "";
                for (String colName : columnNames) {
                    columns = columns + " " + colName + " , ";
                }
                columns = columns + " oid";
                bindPoints = "";
                for (String colName : columnNames) {
                    bindPoints = bindPoints + " " + bindPoint(table, colName) + " ,";
                }
                bindPoints = bindPoints + " ? ";

                sql = (type == UPSERT_STATEMENT ? "INSERT OR REPLACE" : "INSERT") + " INTO "
                        + table
                        + " ("
                        + columns
                        + ") VALUES("
                        + bindPoints
                        + ")";
                break;
            case UPDATE_STATEMENT:
                columns = "";
                boolean first = true;
                for (String colName : columnNames) {
                    if (first) {
                        first = false;
                    } else {
                        columns = columns + ", ";
                    }
                    columns = columns + colName + "=" + bindPoint(table, colName);
                }
                // Example: columns a and b give "UPDATE t SET a=?, b=? WHERE oid = ?", with a
                // GeomFromText(?) in place of ? for a GEOMETRY column.
                sql = "UPDATE " + table + " SET " + columns + " WHERE oid = ?";
                break;
            case DELETE_STATEMENT:
                sql = "DELETE FROM " + table + " WHERE oid = ?";
                break;
            default:
                throw new com.solvito.android.database.Exception("Tried to create an invalid statement type: "
                        + type);
        }

        try {
            s = database.compileStatement(sql);
        } catch (com.solvito.android.kksqlite.Exception e) {
            throw new com.solvito.android.database.Exception("Could not prepare a statement "
                    + sql, e);
        }
        i = 1;
        if (type != DELETE_STATEMENT) {
            for (String colName : columnNames) {
                bindValue(values.get(colName), colName, table, i, s);
                i++;
            }
        }

        if (type == DELETE_STATEMENT) {
            // A deletion names its row by "targetId", while changed rows carry their oid in "id".
            bindValue(values.get("targetId"), "oid", table, i, s);
        } else {
            bindValue(values.get("id"), "oid", table, i, s);
        }
        return s;
    }

    /** A GEOMETRY column's value goes through GeomFromText, so its text is stored as geometry. */
    private String bindPoint(String table, String colName) {
        return "GEOMETRY".equalsIgnoreCase(String.valueOf(tableColumns.get(table).get(colName))) ? "GeomFromText(?)" : "?";
    }

    /**
     * Binds one JSON value at a parameter index, converting it according to the column's
     * configured type, compared in upper case; oid is always bound as BIGINT. A null value binds
     * nothing. Types other than VARCHAR, INT, BIGINT, GEOMETRY and DOUBLE throw.
     */
    private void bindValue(JsonNode value, String colName, String table, int idx, Statement stmt)
            throws com.solvito.android.database.Exception {
        String type;
        if (value != null) {
            if (colName.equals("oid")) {
                type = "BIGINT";
            } else {
                type = tableColumns.get(table)
                        .get(colName)
                        .toString()
                        .toUpperCase();
            }
            if (type == null) {
                throw new com.solvito.android.database.Exception("Could not determine the type of a column - does it exists ("
                        + type + ")?");
            }

            try {
                if (type.equals("VARCHAR")) {
                    stmt.bind(idx, value.getTextValue());
                } else if (type.equals("INT")) {
                    // JSON booleans are stored in INT columns as 1 or 0; any node that is neither
                    // boolean nor numeric is rejected.
                    if (value instanceof BooleanNode) {
                        boolean booleanValue = value.getBooleanValue();
                        stmt.bind(idx, booleanValue ? 1 : 0);
                    } else if (value instanceof NumericNode) {
                        stmt.bind(idx, value.getIntValue());
                    } else {
                        throw new com.solvito.android.database.Exception("expected an INT column to be decoded in this Node, but failed to hit a BooleanNode or a NumericNode "
                                + type);
                    }
                } else if (type.equals("BIGINT")) {
                    stmt.bind(idx, value.getLongValue());
                } else if (type.equals("GEOMETRY")) {
                    // Binds the text, which the statement passes through GeomFromText(?).
                    stmt.bind(idx, value.getTextValue());
                } else if (type.equals("DOUBLE")) {
                    stmt.bind(idx, value.getDoubleValue());
                } else {
                    throw new com.solvito.android.database.Exception("Unsupported column type "
                            + type);
                }
            } catch (com.solvito.android.kksqlite.Exception e) {
                throw new com.solvito.android.database.Exception("Could not bind a variable", e);
            }
        }
    }

    /**
     * Returns true only when the table's COUNT(*) equals the expected count. Any query failure is
     * thrown as an exception without its cause.
     */
    private boolean verifyTable(String table, List<Integer> integrity, Database database)
            throws com.solvito.android.database.Exception {
        Query q = null;
        boolean ret = false;
        String sql = "SELECT COUNT(*) FROM " + table;
        try {
            q = database.execQuery(sql);

            if (!q.eof()) {
                int integValue = 0;
                // With no pages recorded, the expected count is 0.
                if (integrity.size() > 0) {
                    integValue = integrity.get(0);
                }
                if (q.getIntField(0) == integValue) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            throw new com.solvito.android.database.Exception("Could not prepare statement: "
                    + sql);
        } finally {
            if (q != null) {
                try {
                    q.close();
                } catch (Exception e) {
                    Log.e(TAG, "Could not close integrity query", e);
                }
            }
        }
        return ret;
    }
}
