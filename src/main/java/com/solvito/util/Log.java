package com.solvito.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static logging facade with the android.util.Log calls. It writes through AndroidLogger where
 * the Android framework is there, else through JavaLogger.
 */
public class Log {

	// priorities use the android.util.Log values: 2 verbose, 3 debug, 4 info, 5 warn, 6 error, 7 assert
	private static final Logger LOGGER = createLogger();

	private static Logger createLogger() {
		try {
			return new AndroidLogger();
		} catch (Exception e) {
			return new JavaLogger();
		}
	}

	/**
	 * For example ("sqa", Session.class) gives "sqa:Session".
	 */
	public static String generateTag(String applicationName, Class<?> location) {
		return applicationName + ":" + location.getSimpleName();
	}

	public static int v(String tag, String msg) {
		return println(2, tag, msg);
	}

	public static int v(String tag, String msg, Throwable tr) {
		return println(2, tag, msg + '\n' + getStackTraceString(tr));
	}

	public static int d(String tag, String msg) {
		return println(3, tag, msg);
	}

	public static int d(String tag, String msg, Throwable tr) {
		return println(3, tag, msg + '\n' + getStackTraceString(tr));
	}

	public static int i(String tag, String msg) {
		return println(4, tag, msg);
	}

	public static int w(String tag, String msg) {
		return println(5, tag, msg);
	}

	public static int e(String tag, String msg) {
		return println(6, tag, msg);
	}

	public static int e(String tag, String msg, Throwable tr) {
		return println(6, tag, msg + '\n' + getStackTraceString(tr));
	}

	private static String getStackTraceString(Throwable tr) {
		StringWriter writer = new StringWriter();
		tr.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * A failing logger never reaches the caller.
	 */
	private static int println(int priority, String tag, String msg) {
		try {
			return LOGGER.println(priority, tag, msg);
		} catch (Logger.LogError e) {
			return 0;
		}
	}
}
