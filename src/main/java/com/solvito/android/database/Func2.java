/*
 * One-argument function interface mapping an IN value to an OUT result.
 */
package com.solvito.android.database;

public interface Func2<IN, OUT> {

    public OUT invoke(IN in);
}
