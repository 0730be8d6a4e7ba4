package com.solvito.android.kksqlite;

/**
 * An Exception that can be thrown to indicate an error on the database.
 */
public class Exception extends java.lang.Exception {

    /**
     * Shares its simple name with java.lang.Exception, so code in this package must name the JDK
     * class in full.
     */
    private static final long serialVersionUID = 2697488517148897221L;

    public Exception(String detailMessage) {
        super(detailMessage);
    }

    public Exception(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
