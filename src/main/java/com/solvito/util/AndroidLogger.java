/*
 * Writes log lines through android.util.Log, which it finds by reflection at construction so the
 * class loads even without the Android framework. Construction fails with LoggerClassNotFound or
 * MethodMissing when that class or a needed method is absent. The constructor stores the v, d, i,
 * w and e methods keyed by the priority that priorityFromString gives. println looks up the method
 * for its priority and invokes it statically, falling back to error, and any reflective failure
 * becomes LogError.
 */
package com.solvito.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class AndroidLogger implements Logger {

	// priorities use the android.util.Log values: 2 verbose, 3 debug, 4 info, 5 warn, 6 error, 7 assert
	private final Map<Integer, Method> logMethods = new HashMap<Integer, Method>();
	private final Method isLoggable;
	
	AndroidLogger() throws LoggerClassNotFound, MethodMissing, LogError {
		Class<?> androidClass;
		try {
			androidClass = Class.forName("android.util.Log");
		} catch (ClassNotFoundException e) {
			throw new LoggerClassNotFound(
					"the android framework was not detected");
		}

		// Only these five names are resolved, so priority 7 ("a") has no entry and goes through
		// the error fallback.
		for (String methodName : new String[] { "v", "d", "i", "w", "e", } ) {
			try {
				Method method = androidClass.getMethod(methodName, String.class, String.class);
				logMethods.put(
						priorityFromString(methodName),
						method);
			} catch (NoSuchMethodException e) {
				throw new MethodMissing("missing the method \""+methodName +"\"(String, String) on android.util.Log");
			}
		}
		
		Method isLoggableInitialiser;
		try {
			isLoggableInitialiser = androidClass.getMethod("isLoggable", String.class, Integer.TYPE);
		} catch (NoSuchMethodException e) {
			throw new MethodMissing("missing the method \"isLoggable\"(String, Integer) on android.util.Log");
		}
		this.isLoggable = isLoggableInitialiser;
		// Uses the methods just resolved, so a broken reflective call fails construction with
		// LogError rather than the first later log call.
		println(4, "com.solvito.util.Log", "Setting up logging");
	}
	
	@Override
	public boolean isLoggable(String tag, int logLevel) throws LogError {
		
		try {
			// The boxed Boolean from the static call is unboxed, and any exception from the call
			// or the cast is wrapped in LogError.
			return (Boolean) isLoggable.invoke(null, tag, logLevel);
		} catch (Exception e) {
			throw new LogError(e);
		}
	}

	@Override
	public int println(int priority, String tag, String msg)
			throws LogError {
		try {
			return (Integer) getPrintMethodSafe(priority).invoke(null, tag, msg);
		} catch (Exception e) {
			throw new LogError(e);
		}
	}
	
	/**
	 * An unknown priority, such as 0 or 7, uses the error method (6), which the constructor always
	 * registers or else throws.
	 */
	private Method getPrintMethodSafe(int priority) {
		Method result = logMethods.get(priority);
		if (result == null) {
			result = logMethods.get(6);
		}
		return result;
	}
	
	/**
	 * Any unrecognised string, including null, maps to 6 (error), and "a" maps to 7.
	 */
	static int priorityFromString(String input) {
		int result = 6;
		if ("v".equals(input)) {
			result = 2;
		}else if ("d".equals(input)) {
			result = 3;
		} else if ("i".equals(input)) {
			result = 4;
		} else if ("w".equals(input)) {
			result = 5;
		} else if ("e".equals(input)) {
			; // already error
		} else if ("a".equals(input)) {
			result = 7;
		}
		return result;
	}
}
