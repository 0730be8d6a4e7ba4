package com.solvito.android.kksqlite;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.HashMap;
import java.util.Map;

/**
 * The Query class represents the results of an SQL query.  Instances are
 * normally obtained from the Database class.
 * <p>
 * In theory this can be used in a loop for iterating through the results.
 * <p>
 * <p/>
 * The methods return values are documented assuming that there are columns
 * in the query.
 *
 */
public class Query {
    private final Cursor cursor;
    /**
     * Keys are the Cursor.FIELD_TYPE_* values returned by fieldDataType.
     */
    private Map<Integer, String> sqlTypeMap = new HashMap<Integer, String>();

    /**
     * No longer supported.
     * 
     * @throws UnsupportedOperationException always.
     * 
     * @deprecated superfluous in Java
     */
    @Deprecated
    public void checkVM() throws Exception {
        throw new UnsupportedOperationException("we no longer support checkVM");
    }

    /**
     * Construct a Query object around a cursor from query results.
     *
     * @param cursor the cursor representing the query data.
     */
    public Query(Cursor cursor) {
        this.cursor = cursor;
        this.sqlTypeMap.put(Cursor.FIELD_TYPE_BLOB, "NONE");
        this.sqlTypeMap.put(Cursor.FIELD_TYPE_NULL, "NULL");
        this.sqlTypeMap.put(Cursor.FIELD_TYPE_INTEGER, "INTEGER");
        this.sqlTypeMap.put(Cursor.FIELD_TYPE_FLOAT, "REAL");
        this.sqlTypeMap.put(Cursor.FIELD_TYPE_STRING, "TEXT");
        // Positions on the first row so that reading can start without a nextRow() call.
        cursor.moveToFirst();
    }

    /**
     * Releases the cursor showing the query data.
     *
     * @throws Exception never thrown, this is superfluous in Java.
     */
    public void close() throws Exception {
        cursor.close();
    }

    /**
     * Determines whether or not any more iteration is required through the
     * result set.
     *
     * @return <code>true</code> if no more iteration is required,
     *         <code>false</code> otherwise.
     * @throws Exception never thrown, this method is superfluous in Java.
     */
    public boolean eof() throws Exception {
        // Also true at once for an empty result, since an empty cursor is always after its last
        // row.
        return cursor.isAfterLast();
    }

    /**
     * Step to the next row in the result.
     *
     * @throws Exception never thrown, this method is reduntant in java.
     */
    public void nextRow() throws Exception {
        // Stepping past the last row makes eof() true. The return value of moveToNext is ignored.
        cursor.moveToNext();
    }

    /**
     * Test to determine whether an attempt to access a particular column is
     * within the range of columns present.
     *
     * @param nCol The index of the column
     * @throws Exception exception will be thrown if the column is not within
     *                   the column range for the data in the cursor.
     */
    protected void checkFieldIndex(int nCol) throws Exception {
        int columnCount = cursor.getColumnCount();
        // Valid indexes run from 0 to columnCount - 1. With no columns, every index is rejected.
        if ((nCol < 0) || (nCol > columnCount - 1)) {
            throw new Exception("Invalid field index requested");
        }
    }

    /**
     * Get the declared type of a column.
     *
     * @param nCol The index of the column.
     * @return A string representation of the type of the value, or
     *         <code>null</code> if the type is not known.
     * @throws Exception if the referenced index is not valid because there are
     *                   no columns with that index.
     */
    public String fieldDeclType(int nCol) throws Exception {
        // Maps the runtime type of the value in the current row, not a type declared in the
        // schema.
        return sqlTypeMap.get(fieldDataType(nCol));
    }

    /**
     * The the datatype of the value stored in a column.
     *
     * @param nCol The index of the column.
     * @return the type constant of the value.
     */
    public int fieldDataType(int nCol) throws Exception {
        checkFieldIndex(nCol);
        // Reads the current row, so the result can differ from row to row in the same column.
        return FieldTypes.getInstance().getType(cursor, nCol);
    }

    /**
     * Checks the type of the value stored in a column to determine if it is
     * null.
     *
     * @param nField The index of the column to check.
     * @return <code>true</code> if the type is null.
     * @throws Exception exception will be thrown if the column is not valid.
     */
    public boolean fieldIsNull(int nField) throws Exception {
        return (fieldDataType(nField) == Cursor.FIELD_TYPE_NULL);
    }

    /**
     * Checks the type of the value stored in a column to determine if it is
     * null.
     *
     * @param szField The name of the column to check.
     * @return <code>true</code> if the type is null.
     * @throws Exception exception will be thrown if the column is not valid.
     */
    public boolean fieldIsNull(String szField) throws Exception {
        // The name lookup ignores case and throws if the column does not exist.
        return fieldIsNull(fieldIndex(szField));
    }
    
    /**
     * Returns whether a column exists.
     * <p>
     * @param colName The name of column.
     * @return The index of the column if it exists, -1 if it does not exist.
     */
    public int fieldExists(String colName)
    {
            int     nCount;
            int     i;
            String[]  colNames;
            int     nRet = -1;

            colNames = cursor.getColumnNames();
            nCount = colNames.length;

            // A null name is never found and yields -1.
            if (colName != null)
            {
                    for (i = 0; i < nCount; ++i)
                    {
                            // Matching ignores case. With duplicate column names, the first column
                            // wins.
                            if (colName.equalsIgnoreCase(colNames[i]))
                            {
                                    nRet = i;
                                    break;
                            }
                    }
            }

            return(nRet);
    }

    /**
     * Get a column index from its name.
     * <p>
     *
     * @param colName The name of column of interest.
     * @return The index of the column.
     * @throws Exception exception will be thrown if the column is not found.
     */
    public int fieldIndex(String colName) throws Exception {
        // The -1 from fieldExists is turned into an exception here.
        int result = fieldExists(colName);
        if (result < 0) {
            throw new Exception("Invalid field name requested");
        }
        return result;
    }

    /**
     * Get the number of fields in the result.
     *
     * @return The number of fields in the result.
     * @throws Exception never thrown, this is superfluous in Java.
     */
    public int numFields() throws Exception {
        return cursor.getColumnNames().length;
    }

    /**
     * An array containing the names of the columns in the result.
     *
     * @return The column names part of the result.
     */
    public String[] fieldNames() {
        return cursor.getColumnNames();
    }

    /**
     * Get the name of a column at a given index.
     *
     * @param nCol The index of the column.
     * @return The name of the column.
     * @throws Exception if an invalid index is specified.
     */
    public String fieldName(int nCol) throws Exception {
        checkFieldIndex(nCol);
        return cursor.getColumnName(nCol);
    }

    /**
     * Get a value in a field from its index.
     * <p>
     *
     * @param nField the field index to get the info from.
     * @return The value of the field.
     * @throws Exception if an invalid index is specified.
     */
    public String fieldValue(int nField) throws Exception {
        checkFieldIndex(nField);
        // Returns the cursor's string form of the value, which is null for SQL NULL.
        return cursor.getString(nField);
    }

    /**
     * Get the value in a field from its name.
     * <p>
     *
     * @param szField The name of the field.
     * @return The value stored in the field.
     * @throws Exception if an invalid index is specified.
     */
    public String fieldValue(String szField) throws Exception {
        int nField = fieldIndex(szField);
        return fieldValue(nField);
    }

    /**
     * Gets the string value stored in a field.
     *
     * @param nField The field index to get the value from.
     * @return The string value stored in the referenced field.
     * @throws Exception if the index is invalid.
     */
    public String getStringField(int nField) throws Exception {
        return (getStringField(nField, ""));
    }

    /**
     * Gets the string value stored in a column from its index.  If the
     * value stored in the column is null then the szNullValue will be returned
     * instead.
     *
     * @param nField     The field index to get the value from.
     * @param szNullValue The value to be returned if the field is null.
     * @return The string value stored in the referenced field.
     * @throws Exception if the index is invalid.
     */
    public String getStringField(int nField, String szNullValue) throws Exception {
        // NULL is replaced by szNullValue. Other values come back in string form, e.g. INTEGER 42
        // as "42".
        return (!fieldIsNull(nField)) ? fieldValue(nField) : szNullValue;
    }

    /**
     * Gets the string value stored in a column from its name.  If the
     * value stored in the column is null then the szNullValue will be
     * returned instead.
     *
     * @param szField The name of the field.
     * @param szNullValue
     *                The value to be returned if the field is null.
     * @return The string value stored in the referenced field.
     * @throws Exception if the index is invalid.
     */
    public String getStringField(
            String szField,
            String szNullValue)
            throws Exception {
        return (!fieldIsNull(szField)) ? fieldValue(szField) : szNullValue;
    }

    /**
     * Gets a blob value from a field.
     * <p>
     *
     * @param nField The index of the field.
     * @return The blob stored in the field.
     * @throws Exception if the index is invalid.
     */
    public byte[] getBlobField(int nField) throws Exception {
        checkFieldIndex(nField);
        return cursor.getBlob(nField);
    }

    /**
     * Gets a blob value from a field.
     * <p>
     *
     * @param szField The name of the field.
     * @return The blob stored in the field.
     * @throws Exception if the index is invalid.
     */
    public byte[] getBlobField(String szField) throws Exception {
        int nField = fieldIndex(szField);
        return getBlobField(nField);
    }

    /**
     * Gets an integer value from a field, if the value is null then a
     * specified value is returned instead.
     * <p>
     *
     * @param nField     The index of the field.
     * @param nNullValue The value to be returned if the field is null.
     * @return The value stored in the field.
     * @throws Exception if the index is invalid.
     */
    public int getIntField(int nField, int nNullValue) throws Exception {
        checkFieldIndex(nField);
        // Parses the string form, so a REAL such as 1.5, non-numeric text or a value outside int
        // range throws NumberFormatException rather than being truncated.
        return (!fieldIsNull(nField)) ? Integer.parseInt(fieldValue(nField)) : nNullValue;
    }

    /**
     * Gets an integer value from a field, if the value is null then 0 is
     * returned instead.
     * <p>
     *
     * @param nField The index of the field.
     * @return The value stored in the field.
     * @throws Exception if the index is invalid.
     */
    public int getIntField(int nField) throws Exception {
        return getIntField(nField, 0);
    }

    /**
     * Get the integer value from a field, if the value is null then a
     * specified value is returned instead.
     * <p>
     *
     * @param szField The name of the field.
     * @param nNullValue The value to be returned if the field is null.
     * @return The value stored in the field.
     * @throws Exception if the index is invalid.
     */
    public int getIntField(
            String szField,
            int nNullValue) throws Exception {
        int nField = fieldIndex(szField);
        return getIntField(nField, nNullValue);
    }

    /**
     * Get the integer value from a field, if the value is null then 0 is
     * returned instead.
     * <p>
     *
     * @param szField The name of the field.
     * @return The value stored in the field.
     * @throws Exception if the index is invalid.
     */
    public int getIntField(String szField) throws Exception {
        return getIntField(szField, 0);
    }

    /**
     * Get the long value from a field, if the value is null then a
     * specified value is returned instead.
     * <p>
     *
     * @param nField     The index of the field.
     * @param nNullValue The value to be returned if the field is null.
     * @return The value stored in the field.
     * @throws Exception if the index is invalid.
     */
    public long getLongField(int nField, long nNullValue) throws Exception {
        checkFieldIndex(nField);
        // Same parsing rule as getIntField, with the wider long range.
        return (!fieldIsNull(nField)) ? Long.parseLong(fieldValue(nField)) : nNullValue;
    }

    /**
     * Get the long value from a field, if the value is null then 0 is
     * returned instead.
     * <p>
     *
     * @param nField The index of the field.
     * @return The value stored in the field.
     * @throws Exception if the index is invalid.
     */
    public long getLongField(int nField) throws Exception {
        return getLongField(nField, 0L);
    }

    /**
     * Get the long value from a field, if the value is null then a
     * specified value is returned instead.
     * <p>
     *
     * @param szField The name of the field.
     * @param nNullValue The value to be returned if the field is null.
     * @return The value stored in the field.
     * @throws Exception if the index is invalid.
     */
    public long getLongField(String szField,
                             long nNullValue)
            throws Exception {
        int nField = fieldIndex(szField);
        return getLongField(nField, nNullValue);
    }

    /**
     * Get the long value from a field, if the value is null then 0 is
     * returned instead.
     * <p>
     *
     * @param szField The name of the field.
     * @return The value stored in the field.
     * @throws Exception if the index is invalid.
     */
    public long getLongField(String szField) throws Exception {
        return getLongField(szField, 0L);
    }

    /**
     * Get the double value from a field, if the value is null then a
     * specified value is returned instead.
     * <p>
     *
     * @param nField     The index of the field.
     * @param nNullValue The value to be returned if the field is null.
     * @return The value stored in the field.
     * @throws Exception if the index is invalid.
     */
    public double getDoubleField(int nField, double nNullValue) throws Exception {
        checkFieldIndex(nField);
        // Parsed from the string form. An INTEGER 3 gives 3.0, and non-numeric text throws
        // NumberFormatException.
        return (!fieldIsNull(nField)) ? Double.parseDouble(fieldValue(nField)) : nNullValue;
    }

    /**
     * Get the double value from a field, if the value is null then 0 is
     * returned instead.
     * <p>
     *
     * @param nField The index of the field.
     * @return The value stored in the field.
     * @throws Exception if the index is invalid.
     */
    public double getDoubleField(int nField) throws Exception {
        // The float literal 0.0f widens to the double 0.0.
        return getDoubleField(nField, 0.0f);
    }

    /**
     * Get the double value from a field, if the value is null then a
     * specified value is returned instead.
     * <p>
     *
     * @param szField The name of the field.
     * @param nNullValue The value to be returned if the field is null.
     * @return The value stored in the field.
     * @throws Exception if the index is invalid.
     */
    public double getDoubleField(String szField,
                                 double nNullValue)
            throws Exception {
        int nField = fieldIndex(szField);
        return getDoubleField(nField, nNullValue);
    }

    /**
     * Get the double value from a field, if the value is null then 0 is
     * returned instead.
     * <p>
     *
     * @param szField The name of the field.
     * @return The value stored in the field.
     * @throws Exception if the index is invalid.
     */
    public double getDoubleField(String szField) throws Exception {
        return getDoubleField(szField, 0.0f);
    }

    /**
     * Return data stored in the query in a MatrixCursor.
     */
    public MatrixCursor get_cursor()  throws Exception {
        return get_cursor(20);
    }

    /**
     * Return data stored in the query in a MatrixCursor.  If an error occurs
     * while reading the rows the query is closed and the partial result is
     * returned.
     */
    public MatrixCursor get_cursor(int capacity) throws Exception {
        // Copies from the current row, not the first, so rows already stepped past are left out.
        // On success this Query is left at eof and still open.
        MatrixCursor cursor = new MatrixCursor(fieldNames(), capacity);
        try {
            int colCount = numFields();
            while (!eof())
            {
                Object[] rowObject = new Object[colCount];

                for (int i = 0; i < colCount; i++) {
                    // Values are copied as strings, with NULL stored as an empty string.
                    rowObject[i] = getStringField(i, "");
                }
                cursor.addRow(rowObject);
                nextRow();
            }
        }
        catch (Exception e) {
            // A read error closes this Query and returns the rows copied so far without
            // rethrowing.
            this.close();
        }

        return cursor;
    }
}
