package com.solvito.android.database;

/**
 * An Exception that can be thrown to indicate an error on the database.
 */
public class Exception extends java.lang.Exception {

    private static final long serialVersionUID = 1L;

    public Exception(String detailMessage) {
        super(detailMessage);
    }

    public Exception(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
