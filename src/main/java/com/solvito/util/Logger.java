/*
 * Declares a logging contract whose two methods may wrap a backend failure in LogError, plus
 * exception types that carry a missing class name or method name as their message.
 */
package com.solvito.util;

public interface Logger {

    public int println(int priority, String tag, String msg)
            throws LogError;

    public boolean isLoggable(String tag, int level) throws LogError;

    public class LoggerClassNotFound extends Exception {
        private static final long serialVersionUID = 1L;

        public LoggerClassNotFound(String className) {
            super(className);
        }
    }

    public class MethodMissing extends Exception {
        private static final long serialVersionUID = 1L;

        public MethodMissing(String methodName) {
            super(methodName);
        }
    }

    /**
     * Wraps the underlying cause rather than a message.
     */
    public class LogError extends Exception {
        private static final long serialVersionUID = 1L;

        public LogError(Throwable cause) {
            super(cause);
        }
    }

}
