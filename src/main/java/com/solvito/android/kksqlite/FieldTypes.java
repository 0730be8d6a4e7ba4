/*
 * Picks how the storage type of a cursor value is found and keeps that choice in one shared
 * resolver. On first use getInstance checks the running SDK level: before Honeycomb it builds a
 * resolver that probes the column with typed getters, otherwise one that just asks Cursor.getType.
 * Later calls return the same object.
 */
package com.solvito.android.kksqlite;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;

class FieldTypes {

    /**
     * Stays null until the first getInstance call, then holds the resolver that every later call
     * returns.
     */
    private static FieldTypeResolver instance;

    public static FieldTypeResolver getInstance() {
        if(instance == null) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                instance = new PreAPI11Finder();
            } else {
                instance = new API11AndAboveQueryFinder();
            }
        }
        return instance;
    }

    interface FieldTypeResolver {
        int getType(Cursor cursor, int col);
    }

    private static class PreAPI11Finder implements FieldTypeResolver {

        public int getType(Cursor cursor, int col) {
            // Probes run in this order and the first success wins. A value that reads the same as
            // float and as integer is not a FLOAT, so the integer probe reports it.
            return cursor.isNull(col) ?
                    Cursor.FIELD_TYPE_NULL :
                    isBlob(cursor, col) ?
                            Cursor.FIELD_TYPE_BLOB :
                            isFloat(cursor, col) ?
                                    Cursor.FIELD_TYPE_FLOAT :
                                    isInteger(cursor, col) ?
                                            Cursor.FIELD_TYPE_INTEGER :
                                            Cursor.FIELD_TYPE_STRING
                    ;
        }


        private boolean isInteger(Cursor cursor, int col) {
            boolean found = false;
            try {
                cursor.getInt(col);
                found = true;
            } catch(java.lang.Exception e) {}
            return found;
        }

        /**
         * Reads the value as float and as long and reports FLOAT only when they differ: 2.5 gives
         * 2.5 against 2 and counts, while 3.0 gives 3.0 against 3 and does not; a getter that
         * throws leaves false.
         */
        private boolean isFloat(Cursor cursor, int col) {
            boolean found = false;
            try {
                found = cursor.getFloat(col) != cursor.getLong(col);
            } catch(java.lang.Exception e) {}
            return found;
        }

        /**
         * Any value that getBlob returns without throwing counts as a BLOB.
         */
        private boolean isBlob(Cursor cursor, int col) {
            boolean found = false;
            try {
                cursor.getBlob(col);
                found = true;
            } catch(java.lang.Exception e) {}
            return found;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class API11AndAboveQueryFinder implements FieldTypeResolver {

        public int getType(Cursor cursor, int col) {
            return cursor.getType(col);
        }
    }
}
