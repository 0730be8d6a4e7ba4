/*
 * Gives the simple class name, which the repository uses as its table name in SQL.
 */
package com.solvito.android.database;

class Utils {

    static String getTypeName(Class c) {
        return c.getSimpleName();
    }
}
