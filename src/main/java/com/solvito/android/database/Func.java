package com.solvito.android.database;

/**
 * Factory method with no parameters.
 */
interface Func<T> {
    T invoke();
}
