package com.solvito.android.sqastudyplanner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solvito.android.database.ConnectionFactoryFactory;
import com.solvito.android.database.LocationFactory;

/**
 * Each test starts the app afresh, but the app's database connection is one static handle that
 * outlives it; closing it makes the next query open this test's database file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	@After
	public void closeSharedConnection() throws Exception {
		new ConnectionFactoryFactory().createShared(new LocationFactory().internal(RuntimeEnvironment.getApplication()),
				"studyplanner.db").openConnection().close();
	}
}
