package com.solvito.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogTest {

	@Test
	public void writesToAndroidLogWithTheStackTrace() {
		String tag = Log.generateTag("sqa", LogTest.class);
		Log.e(tag, "Failed to close query", new IllegalStateException("closed twice"));

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		assertEquals(1, logs.size());
		assertEquals(android.util.Log.ERROR, logs.get(0).type);
		assertTrue(logs.get(0).msg.startsWith("Failed to close query\njava.lang.IllegalStateException: closed twice"));
	}
}
