package com.solvito.android.kksqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * A compiled statement.
 */
public class Statement {
    /**
     * Either may be null. checkVM and checkVM_and_DB test for that before execution.
     */
    private final SQLiteDatabase  database;
    private final SQLiteStatement sqLiteStatement;

    /**
     * Create a statement that is linked to the database and prepared SQL
     * statement.
     * 
     * @param database       The database that the statement will be executed
     *                   on.
     * @param sqLiteStatement  The database specific statement that will be executed.
     */
    public Statement(SQLiteDatabase database, SQLiteStatement sqLiteStatement) {
        this.database = database;
        this.sqLiteStatement = sqLiteStatement;
    }


    /**
     * Release the resources reserved for this statement.  This method must
     * be called once the statement has been executed and is no longer
     * required.
     * <p>
     * 
     * @throws Exception superfluous in java.
     */
    public void close() throws Exception {
        // Statements from Database.compileStatement override this to deregister themselves first.
        sqLiteStatement.close();
    }

    /**
     * Test to make sure that a database is available to run the statement
     * on.
     * 
     * @throws Exception when the database is not available. 
     */
    public void checkVM() throws Exception {
        if (database == null) {
            throw new Exception("Null Virtual Machine");
        }
    }
    
    /**
     * Test to make sure both the database and the compiled statement are
     * available.
     * <p>
     * 
     * @throws Exception when the database or the compiled statement is
     *                   <code>null</code>.
     */
    public void checkVM_and_DB() throws Exception {
        checkVM();
        if (sqLiteStatement == null) {
            throw new Exception("Database not open");
        }
    }
    
    /**
     * Executes an Insert, update or delete operation.
     * 
     * @return the number of rows effected in the table.
     * @throws Exception could be thrown as a result of the operation
     *                   being malformed or as a result of the database
     *                   itself being invalid.
     */
    public int execDML() throws Exception {
        int result = -1;
        checkVM_and_DB();
        // execute() reports no count, so it is read back with changes() on the same connection. A
        // statement other than INSERT, UPDATE or DELETE leaves the previous count in place.
        sqLiteStatement.execute();
        Cursor cursor = database.rawQuery("select changes()", null);
        // result stays -1 only when rawQuery gives no cursor.
        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
            cursor.close();
        }
        return result;
    }
    
    /**
     * Executes the statement without checking the database or statement
     * first.
     * 
     * @return the number of rows changed by the statement, or -1 if it could
     *         not be determined.
     */
    public int execQuery() throws Exception {
        int result = -1;
        // No null checks run here, unlike execDML.
        sqLiteStatement.execute();
        Cursor cursor = database.rawQuery("select changes()", null);
        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
            cursor.close();
        }
        return result;
    }
    
    /**
     * Binds a string argument to a place holder in the prepared statement.
     * <p>
     *
     * @param nParam the index of the parameter to bind.
     * @param szValue the string value to replace the place holder with.
     * @throws Exception if a vm is not open or an invalid index is supplied.
     */
    public void bind(int nParam, String szValue) throws Exception {
        checkVM();
        // Parameter indexes are 1-based, as in SQLite. Android's bindString rejects a null value,
        // so nulls go through bindNull.
        sqLiteStatement.bindString(nParam, szValue);
    }

    /**
     * Binds an integer argument to a place holder in the prepared statement.
     * <p>
     * 
     * @param nParam the index of the parameter to bind.
     * @param nValue the integer value to replace the place holder with.
     *               
     * @throws Exception if a vm is not open or an invalid index is supplied.
     */
    public void bind(int nParam, int nValue) throws Exception {
        checkVM();
        // The int widens to long. SQLite stores every integer as a 64-bit value.
        sqLiteStatement.bindLong(nParam, nValue);
    }
    
    /**
     * Binds a long argument to a place holder in the prepared statement.
     * <p>
     * 
     * @param nParam the index of the parameter to bind.
     * @param nValue the integer value to replace the place holder with.
     *               
     * @throws Exception if a vm is not open or an invalid index is supplied.
     */
    public void bind(int nParam, long nValue) throws Exception {
        checkVM();
        sqLiteStatement.bindLong(nParam, nValue);
    }
    
    /**
     * Binds a double argument to a place holder in the prepared statement.
     * <p>
     * 
     * @param nParam the index of the parameter to bind.
     * @param dwValue the double value to replace the place holder with.
     *               
     * @throws Exception if a vm is not open or an invalid index is supplied.
     */
    public void bind(int nParam, double dwValue) throws Exception {
        checkVM();
        sqLiteStatement.bindDouble(nParam, dwValue);
    }
    
    /**
     * Binds a blob argument to a place holder in the prepared statement.
     * <p>
     * 
     * @param nParam		The index of the parameter to bind.
     * @param blobValue 	The blob value to replace the place holder with.
     * @param nLen 			Not used; the whole of <code>blobValue</code>
     *                 		is bound.
     * @throws Exception 	If a vm is not open or an invalid index is supplied.
     */
    public void bind(int nParam, byte[] blobValue,
                     int nLen) throws Exception {
        checkVM();
        // The whole array is bound whatever nLen says, e.g. a 10-byte array with nLen 4 still
        // binds 10 bytes.
        sqLiteStatement.bindBlob(nParam, blobValue);
    }
    
    /**
     * Binds a null argument to a place holder in the prepared statement.
     * <p>
     * 
     * @param nParam The index of the parameter to bind.
     * 
     * @throws Exception if a vm is not open or an invalid index is supplied.
     */
    public void bindNull(int nParam) throws Exception {
        checkVM();
        sqLiteStatement.bindNull(nParam);
    }
    
    /**
     * Frees the resources allocated to the SQLite structures.  This method
     * must be called once the statement has been executed and the result is no
     * longer needed.
     * <p>
     */
    public void reset() throws Exception {
        sqLiteStatement.releaseReference();
        sqLiteStatement.close();
    }
}
