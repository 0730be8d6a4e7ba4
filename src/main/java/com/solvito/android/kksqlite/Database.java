package com.solvito.android.kksqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import java.util.HashSet;
import java.util.Set;

/**
 * This is a basic implementation of the functionality provided by SQLite3
 * with minor variations to facilitate ease of use in Android.
 *
 */
public class Database {
	/**
	 * Null whenever no connection is attached; is_open() and close() both rely on that.
	 */
	private SQLiteDatabase db;
	private final SqlStringFormatter sqlStringFormatter = new SqlStringFormatter();
	/**
	 * Anything still in these sets when close() runs is closed along with the connection.
	 */
	private final Set<Query> openQueries = new HashSet<>();
	private final Set<Statement> openStatements = new HashSet<>();
	/**
	 * Handed to openDatabase so that every query on this connection yields a plain SQLiteCursor.
	 */
	private final SQLiteDatabase.CursorFactory cursorFactory = new SQLiteDatabase.CursorFactory() {
		public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
			return new SQLiteCursor(db, masterQuery, editTable, query);
		}
	};

	/**
	 * Get the status of existence of a database connection for this object.
	 * @return <code>true</code> if a database is opened and attached to this
	 * object, <code>false</code> otherwise.
	 */
	public synchronized boolean is_open() {
		return db != null;
	}

	/**
	 * This method is no longer supported because there is no way to configure
	 * busy timeouts using Android's built in support for SQLite.  To prevent
	 * code breakage this method is left here but always throws when called.
	 * 
	 * @param nMillisecs The amount of time to wait for the DB to unlock.
	 *
	 * @deprecated Not used
	 */
	@Deprecated
	public void setBusyTimeout(int nMillisecs) {
		throw new UnsupportedOperationException("setBusyTimeout(int) is not supported");
	}
	
	/**
	 * Open a database connection.  If the method succeeds, the database
	 * is successfully attached to this object and is available for use.
	 * 
	 * @param dbname The path of the database.
	 * 
	 * @throws Exception If an error occurred and the database was not opened.
	 */
	public synchronized void open(String dbname) throws Exception {
		// Without CREATE_IF_NECESSARY the file must already exist.
		this.open(dbname, SQLiteDatabase.OPEN_READWRITE);
	}
	
	/**
	 * Open a database connection.  If the method succeeds, the database
	 * is successfully attached to this object and is available for use.
	 *  
	 * @param dbname The path of the database.
	 * @param flags
	 * 
	 * @throws Exception If an error occurred and the database was not opened.
	 */
	public synchronized void open(String dbname, int flags) throws Exception {
		// Reusing the object for a new path first closes the current connection and its tracked
		// statements, so the old connection is not left open.
		if (this.is_open()) {
			this.close();
		}
		try {
			// Flags go to Android unchanged; they must be SQLiteDatabase OPEN_* values, not the
			// SQLITE_OPEN_* constants in SQLite3.
			db = SQLiteDatabase.openDatabase(dbname, cursorFactory, flags);
			if (db == null) {
				throw new Exception("failed to open db for path " + dbname);
			}
		} catch (SQLiteException e) {
			// SQLiteException is unchecked, so it is wrapped in the checked package Exception with
			// the path. db stays null because the assignment never happened and any earlier
			// connection was closed above.
			throw new Exception("failed to open db for path " + dbname, e);
		}
	}
	
	/**
	 * Close the database.
	 * 
	 * @throws Exception If an error occurred as a result the connection could
	 *         not be closed.  If the connection fails to close it will retain
	 *         its association with this object.
	 */
	public synchronized void close() throws Exception {
		// Copy and clear before closing. A Statement built by compileStatement removes itself from
		// openStatements on close, which would change the set while it is being iterated.
		HashSet<Query> queries = new HashSet<Query>(openQueries);
		openQueries.clear();
		for (Query q: queries) {
			q.close();
		}

		HashSet<Statement> statements = new HashSet<Statement>(openStatements);
		openStatements.clear();
		for (Statement s: statements) {
			s.close();
		}

		// Tracked queries and statements are closed before the connection they depend on.
		if (this.is_open()) {
			db.close();
			db = null;
		}
	}
	
	/**
	 * This method is no longer supported.
	 * @deprecated Not used
	 * @throws Exception
	 */
	@Deprecated
	public void interrupt() throws Exception {
		throw new UnsupportedOperationException("interrupt is not supported");
	}
	
	/**
	 * Create a string that is safe for insertion into the database.  Useful
	 * when creating quoted strings for dynamically constructing SQL
	 * statements.
	 * 
	 * @param s The string that should be made safe for insertion.
	 * 
	 * @return The original string with quotes escaped using two-quote
	 *         convention.
	 */
	public String escape(String s) {
		return sqlStringFormatter.escape(s);
	}
	
	/**
	 * Create a quoted string that is safe for insertion into the database.
	 * <p>
	 *  
	 * @param s The string that should be made safe for insertion and quoted.
	 * 
	 * @return The original string with quotes escaped using two-quote
	 *         convention surrounded by single-quotes.
	 */
	public String escape_and_quote(String s) {
		return sqlStringFormatter.escapeAndQuote(s);
	}
	
	/**
	 * Check for a table defined in the database
	 * <p>
	 * 
	 * @param table_name The name of the table to be checked.
	 * @return <code>true</code> if the table exists, <code>false</code> otherwise.
	 */
	public boolean tableExists(String table_name)
	{
		int nRet = 0;
		try {
			// The name is escaped and quoted. A null name becomes the SQL literal NULL, which
			// matches no row, so the count is 0.
			String szSql =String.format("select count(*) from sqlite_master where type='table' and name=%s",escape_and_quote(table_name));
			nRet = execScalar(szSql);
		} catch(Exception e) {
			// Any failure, including a closed database, reports the table as missing rather than
			// throwing.
			nRet = 0;   // Failsafe
		}
		return(nRet > 0);
	}
	/**
	 * Get a cursor based on a query.  This is equivalent to calling
	 * <code>get_cursor(sql, 20)</code>.  For a description of the
	 * <code>sql</code> parameter see 
	 * {@link #get_cursor(String sql, int capacity) get_cursor(sql, int)}.
	 *
	 * @param sql an SQL query (single-statement only)
	 * 
	 * @return a valid instance of a cursor on successful completion of the
	 *         query.  If an error occurs while reading the rows it may
	 *         contain a partial result.
	 * @throws Exception  an exception will be thrown if the query could not
	 *                    be executed.
	 */
	public MatrixCursor get_cursor(String sql) throws Exception {
		// 20 is only the initial size hint described for the capacity parameter.
		return get_cursor(sql, 20);
	}

	/**
	 * Get a cursor based on a query.
	 * <p>
	 * Valid SQL queries are defined by the SQLite3 library.  See the SQLite3
	 * documentation for details.
	 * <p>
	 * <div class="warning">
	 * The <code>sql</code> string should contain only a single statement and
	 * any additional statements will be silently ignored.
	 * </div>
	 * 
	 * @param sql         an SQL query (single-statement only)
	 * @param capacity    data is stored in a cursor using a list, so if you
	 *                    know in advance how many rows the query will return
	 *                    you may find it is quicker to specify the capacity
	 *                    here; if the number of rows is unknown then you don't
	 *                    need to use this (ie. you can just use the
	 *                    {@link #get_cursor(String sql) get_cursor(sql)}
	 *                    variant as this will delegate to this method by 
	 *                    specifying an arbitrary initial size)
	 *
	 * 
	 * @return a valid instance of a cursor on successful completion of the
	 *         query.  If an error occurs while reading the rows the query is
	 *         closed and the cursor may contain a partial result.
	 * @throws Exception  an exception will be thrown if the query could not
	 *                    be executed.
	 */
	public MatrixCursor get_cursor(String sql, int capacity) throws Exception {
		Query query = null;
		// Throws if no database is open, before any cursor is built.
		query = execQuery(sql);
		MatrixCursor cursor = new MatrixCursor(query.fieldNames(), capacity);
		try {
			int colCount = query.numFields();
			while (!query.eof())
			{
				Object[] rowObject = new Object[colCount];

				for (int i = 0; i < colCount; i++) {
					// Every value is copied as a string, with SQL NULL stored as an empty string,
					// so the returned cursor carries no type information.
					rowObject[i] = query.getStringField(i, "");
				}
				cursor.addRow(rowObject);
				query.nextRow();
			}
		}
		catch (Exception e) {
			// A read error ends the loop without rethrowing. The rows added so far are still
			// returned.
		}
		finally {
			query.close();
		}

		return cursor;
	}

	/**
	 * Execute an SQL query that manipulates data and does not return result
	 * data.
	 * <p>
	 * 
	 * @param sql The query to be executed.  See the SQLite3 documentation for
	 *            valid queries.
	 * 
	 * @return The number of rows affected by the query.
	 * 
	 * @throws Exception on error.
	 */
	public int execDML(String sql) throws Exception {
		// Stays -1 only when rawQuery gives no cursor.
		int result = -1;

		// execSQL reports no count, so it is read back with changes(). That gives the rows changed
		// by the most recent INSERT, UPDATE or DELETE on this connection; other statements leave
		// the previous count.
		db.execSQL(sql);
		Cursor cursor = db.rawQuery("select changes()", null);
		if (cursor!=null) {
			cursor.moveToFirst();
			result = cursor.getInt(0);
			cursor.close();
		}
		return result;
	}

	/**
	 * Compilable statements are not supported.
	 * @param sql The SQL to compile.
	 * 
	 * @return The id of the compiled statement.
	 * @throws Exception Will always be thrown because compilable statements
	 *                   are not supported.
	 *
	 * @deprecated use the Statement object for compiled statements.
	 */
	@Deprecated
	protected long compile(String sql) throws Exception {
		throw new UnsupportedOperationException("compile(String) has been deprecated: sql: " + sql);
	}

	/**
	 * Compile a valid SQL command into a statement object.
	 *
	 * @param sql The SQL to compile.
	 *
	 * @return A statement object.  The caller should call
	 *         {@link com.solvito.android.kksqlite.Statement#close Statement.close()}.
	 *
	 * @throws Exception on error.
	 */
	public Statement compileStatement(String sql) throws Exception {
		SQLiteStatement statement = db.compileStatement(sql);
		// The subclass removes itself from openStatements on close, so a statement the caller has
		// already closed is not closed again by Database.close().
		Statement ret = new Statement(db, statement) {
			@Override
			public void close() throws Exception {
				// Uses the same lock as registration, so add and remove never interleave.
				synchronized (openStatements) {
					openStatements.remove(this);
					super.close();
				}
			}
		};
		synchronized (openStatements) {
			openStatements.add(ret);
		}
		return ret;
	}

	/**
	 * Run a valid SQL command and return the result in a query object.
	 * <p>
	 * @param sql The SQL query to execute.
	 * 
	 * @return A query object representing the result of the SQL query.
	 * 
	 * @throws Exception on error.
	 */
	public Query execQuery(String sql) throws Exception
	{
		Query result = null;
		if (this.is_open()) {
			// No bind arguments are passed, so any ? placeholder in sql is left unbound.
			Cursor cursor = db.rawQuery(sql, null);
			result = new Query(cursor);
		}
		// Covers the closed-database case. Callers always get a Query or an exception, never null.
		if (result == null) {
			throw new Exception("failed in execQuery(String) : sql = " + sql);
		}
		return result;
	}
	
	/**
	 * Update a value in a table using prepared statements. The statement must be
	 * in the form UPDATE TABLE SET column=? where clauseColumn= ? using the given
	 * new value and the given selection value.
	 * <p>
	 * 
	 * @param table 	  Table to be updated.
	 * @param column 	  Column whose value is to be changed.
	 * @param value  	  New value for the Column.
	 * @param whereClause The statement used to filter the table records that
	 *                    are to be updated.  The format should be
	 *                    <column> = ? where <column> is the name of the column
	 *                    and ? is a parameter placeholder to be bound to a
	 *                    value by the statement.
	 * @param whereArgs   String array of arguments corresponding to the
	 *                    bindable arguments in <code>whereClause</code>.
	 * @throws Exception on error.
	 */
	public void update(String table, String column, String value, String whereClause, String[] whereArgs) throws Exception
	{
		// -1 is left only when no database is open. Zero matching rows counts as success.
		int result = -1;
		ContentValues values=new ContentValues();
		values.put(column, value);
		if (this.is_open()) {
			result = db.update(table, values, whereClause, whereArgs);
		}
		if(result==-1)
			throw new Exception("failed to update column"+column);
	}

	/**
	 * Execute a query that is known to always return a single scalar value.
	 *
	 * @param sql The query to be executed.
	 * 
	 * @return The integer result of the query.
	 * @throws Exception on error.
	 */
	public int execScalar(String sql) throws Exception
	{
		// execQuery has already moved to the first row, so eof() here means the query returned no
		// rows.
		Query q = execQuery(sql);
		int nRet = 0;
		try {
			if (q.eof() || (q.numFields() < 1))
				throw new Exception("Invalid scalar query");

			// A NULL result yields 0. Text that is not a whole number throws NumberFormatException
			// from getIntField.
			nRet = q.getIntField(0);
		} finally {
			q.close();
		}
		return(nRet);
	}

	/**
	 * Returns the highest ROWID found in the table MYTABLE.
	 *
	 * @return The ROWID, or 0 if no row was found.
	 */
	public long lastRowId() {
		long lastId = 0;
		Cursor c = db.rawQuery("SELECT ROWID from MYTABLE order by ROWID DESC limit 1",null);
		if(c!=null && c.moveToFirst() )
			lastId = c.getLong(0); // The 0 is the column index, we only have 1 column, so the index is 0
		if(c!=null)
			c.close();
		return lastId;
	}

	/**
	 * Determines whether or not the database is in a transaction.
	 *
	 * @return <code>true</code> if the database is in a transaction,
	 *         <code>false</code> otherwise.
	 */
	public boolean in_transaction() {
		// Android reports whether the calling thread has a transaction pending.
		return db.inTransaction();
	}

	/**
	 * Starts a transaction.  This method will throw an exception if the
	 * sqlite database is already in a transaction.
	 *
	 * @return <code>true</code> when the transaction has been started.
	 *
	 * @throws Exception if the sqlite database is already in a transaction.
	 */
	public boolean begin_transaction() throws Exception {
		// Nested transactions are refused here, although Android itself allows nesting.
		if (in_transaction()) {
			throw new Exception("Database is already in a transaction !");
		}
        db.beginTransaction();
        return true;
	}

	/**
     * Ends a transaction in the sqlite database. If an exception was not thrown
     * then the transaction was committed.
     *
     * @return <code>true</code> when the transaction has been ended.
     *
     * @throws Exception if the database is not in a transaction.
     */
	public boolean end_transaction() throws Exception {
		if (!in_transaction()) {
			throw new Exception("Database is not in a transaction !");
		}
        // Marking success before endTransaction is what commits. rollback_transaction skips this
        // step.
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
	}

	/**
	 * Rolls back a transaction.  The database must be in a transaction
	 * before this call can be made.
	 *
	 * @return <code>true</code> when the transaction has been rolledback.
	 *
	 * @throws Exception if the database is not in a transaction.
	 */
	public boolean rollback_transaction() throws Exception {
		if (!in_transaction()) {
			throw new Exception("Database is not in a transaction !");
		}
        // Ending without setTransactionSuccessful discards the changes.
        db.endTransaction();
        return true;
	}
}
