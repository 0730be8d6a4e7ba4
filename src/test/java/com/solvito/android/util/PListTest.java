package com.solvito.android.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PListTest {

	@Test
	public void readsNestedValuesByDottedKey() throws Exception {
		String xml = "<plist><dict><key>configuration</key><dict><key>database_file</key><string>app.db</string>"
				+ "<key>version</key><integer>3</integer></dict>"
				+ "<key>tables</key><dict><key>Subject</key><dict><key>columns</key>"
				+ "<array><string>oid</string><string>name</string></array></dict></dict></dict></plist>";
		PList plist = new PList();
		plist.load(new ByteArrayInputStream(xml.getBytes("UTF-8")));

		assertEquals("app.db", plist.getConfiguration("configuration.database_file"));
		assertEquals(Integer.valueOf(3), plist.getConfigurationInteger("configuration.version"));
		assertEquals(Arrays.asList((Object) "oid", "name"), plist.getConfigurationList("tables.Subject.columns"));
	}
}
