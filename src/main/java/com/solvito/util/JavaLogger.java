/*
 * Logs to the standard streams using the same numeric priorities as the Android logger. println
 * builds a line from a priority prefix, the tag in brackets, a tab and the message, then hands it
 * to the nested SysOut or SysErr logger chosen by priority. Priorities 2 to 5 go to standard
 * output, while 6, 7 and any unknown priority go to standard error. Every tag and level is
 * reported as loggable.
 */
package com.solvito.util;

import java.util.HashMap;
import java.util.Map;

class JavaLogger implements Logger {
	
	// priorities use the android.util.Log values: 2 verbose, 3 debug, 4 info, 5 warn, 6 error, 7 assert
	private final Map<Integer, String> priorityValue = new HashMap<Integer, String>();
	private final Map<Integer, Logger> logger = new HashMap<Integer, Logger>();
	
	JavaLogger() {
		priorityValue.put(2, "V: ");
		priorityValue.put(3, "D: ");
		priorityValue.put(4, "I: ");
		priorityValue.put(5, "W: ");
		priorityValue.put(6, "E: ");
		priorityValue.put(7, "A: ");
		Logger stdOut = new SysOut();
		Logger stdErr = new SysErr();
		logger.put(2, stdOut);
		logger.put(3, stdOut);
		logger.put(4, stdOut);
		logger.put(5, stdOut);
		logger.put(6, stdErr);
		logger.put(7, stdErr);
	}

	@Override
	public boolean isLoggable(String tag, int logLevel) throws LogError {
		return true;
	}

	@Override
	public int println(int priority, String tag, String msg) throws LogError {
		final StringBuilder line = new StringBuilder();
		line.append(getPrioritySafe(priority));
		line.append("[").append(tag).append("]\t");
		line.append(msg);
		// The inner loggers print only the message and ignore the priority and tag passed here.
		getLoggerSafe(priority).println(0, null, line.toString());
		// The result is the length of the built line: priority 4, tag "net" and message "ok" give
		// "I: [net]\tok", which is 11 characters.
		return line.length();
	}
	
	private Logger getLoggerSafe(int priority) {
		Logger result = logger.get(priority);
		if (result == null) {
			result = logger.get(6);
		}
		return result;
	}
	
	/**
	 * An unknown priority still prints, with this prefix, and getLoggerSafe sends it to standard
	 * error.
	 */
	private String getPrioritySafe(int priority) {
		String result = priorityValue.get(priority);
		if (result == null) {
			result = "unknown: ";
		}
		return result;
	}
	
	private static final class SysOut implements Logger {

		@Override
		public boolean isLoggable(String tag, int logLevel) throws LogError {
			return true;
		}

		@Override
		public int println(int priority, String tag, String msg)
				throws LogError {
			System.out.println(msg);
			return 0;
		}
	}

	private static final class SysErr implements Logger {

		@Override
		public boolean isLoggable(String tag, int logLevel) throws LogError {
			return true;
		}

		@Override
		public int println(int priority, String tag, String msg)
				throws LogError {
			System.err.println(msg);
			return 0;
		}
	}
}
