/*
 * Robolectric tests for shared library helpers: flexible-date comparisons, a Chinese month range,
 * plist arrays in both parser classes, query names from a reflectively built parser, cache cleanup
 * after a failed copy, and the choice between last known locations. The default locale is restored
 * after it is changed.
 */
package com.solvito.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.solvito.android.dateFormatter.DateFormatType;
import com.solvito.android.storage.AndroidCache;
import com.solvito.android.storage.CacheAccessError;
import com.solvito.android.storage.CacheLocation;
import com.solvito.android.uriParser.UriQueryParser;
import com.solvito.android.util.DateFormatHelper;
import com.solvito.android.util.LocationHelper;
import com.solvito.android.util.PList;
import com.solvito.android.util.PListWithNestedArrays;
import com.solvito.util.FlexibleDate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library helpers under the app: dates, settings files, query strings, the file cache and locations. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	/**
	 * Local midnight on a June day of a fixed year, so results never depend on today's date.
	 */
	private static Date june(int day) {
		return new GregorianCalendar(2030, Calendar.JUNE, day).getTime();
	}

	/**
	 * A day-flexible date stands for its whole month: a fixed 15th is neither surely earlier than
	 * a flexible 20th nor surely later than a flexible 10th, yet could be either, and it can fall
	 * within June 1 to 30.
	 */
	@Test
	public void aFixedDateIsComparedWithTheWholeMonthOfADateWithAnOpenDay() {
		FlexibleDate fixed = new FlexibleDate(june(15));
		FlexibleDate around20th = new FlexibleDate(june(20), FlexibleDate.FLAG_FLEXIBLE_DAY);
		FlexibleDate around10th = new FlexibleDate(june(10), FlexibleDate.FLAG_FLEXIBLE_DAY);
		assertFalse(fixed.isEarlierThan(around20th));
		assertTrue(fixed.canBeLaterThan(around20th));
		assertTrue(fixed.canBeEarlierThan(around10th));
		assertFalse(fixed.isLaterThan(around10th));
		assertTrue(fixed.canBeBetweenTheDate(june(1), june(30)));
	}

	@Test
	public void chineseMonthRangesUseTheirOwnOrder() {
		// The locale is set for the whole process, so the finally block must restore the previous
		// default or later tests would format in Chinese.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		try {
			String range = DateFormatHelper.formatDateRange(DateFormatType.DateFormatTypeMY, june(1),
					new GregorianCalendar(2030, Calendar.JULY, 1).getTime());
			// The produced range is the failure message, so a mismatch shows the text; it must
			// open with the year, 2030年.
			assertTrue(range, range.startsWith("2030年"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void arraysOfNumbersAndBooleansKeepEachValue() {
		String plist = "<plist><dict><key>sizes</key><array><integer>1</integer><integer>2</integer>"
				+ "<true/></array></dict></plist>";
		// Both parser classes must read the same mixed array, keeping the numbers as Integer and
		// <true/> as Boolean, since list equality compares each element.
		for (PList parser : Arrays.asList(new PList(), new PListWithNestedArrays())) {
			parser.load(new ByteArrayInputStream(plist.getBytes()));
			assertEquals(Arrays.<Object>asList(1, 2, true), parser.getConfigurationList("sizes"));
		}
	}

	@Test
	public void everyQueryParameterNameIsFound() throws Exception {
		// The basic query parser is loaded by name and its declared no-argument constructor made
		// accessible before use.
		Constructor<?> basic = Class.forName("com.solvito.android.uriParser.UriQueryParserImplBasic")
				.getDeclaredConstructor();
		basic.setAccessible(true);
		UriQueryParser parser = (UriQueryParser) basic.newInstance();
		assertEquals(new HashSet<String>(Arrays.asList("width", "height")),
				parser.getQueryParameterNames(Uri.parse("content://images/logo.png?width=20&height=10")));
	}

	@Test
	public void aCopyThatFailsPartWayLeavesNothingCached() {
		CacheLocation cache = AndroidCache.getInstance(RuntimeEnvironment.getApplication());
		Uri uri = Uri.parse("content://images/logo.png");
		// Yields ten 'a' bytes and then throws, like a download cut off part way.
		InputStream dropped = new InputStream() {
			int sent;

			@Override
			public int read() throws IOException {
				if (sent++ < 10) {
					return 'a';
				}
				throw new IOException("connection dropped");
			}
		};
		// putResource must report the failure as CacheAccessError, and the partly written entry
		// must not count as cached.
		try {
			cache.putResource(uri, dropped);
			fail();
		} catch (CacheAccessError expected) {
		}
		assertFalse(cache.isUriCached(uri));
	}

	@Test
	public void aRecentFixWinsOverAMoreAccurateOldOne() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location old = new Location(LocationManager.GPS_PROVIDER);
		old.setAccuracy(5);
		// A 5 m GPS fix three days old against a 50 m network fix from a minute ago; the newer
		// network fix must be chosen.
		old.setTime(System.currentTimeMillis() - 3 * 86400000L);
		Location recent = new Location(LocationManager.NETWORK_PROVIDER);
		recent.setAccuracy(50);
		recent.setTime(System.currentTimeMillis() - 60000L);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, old);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, recent);
		assertEquals(LocationManager.NETWORK_PROVIDER, LocationHelper.getLastBestLocation(context).getProvider());
	}
}
