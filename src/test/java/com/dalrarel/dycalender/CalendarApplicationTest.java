/*
 * Checks the first-launch setup that Robolectric already ran when it created the application. The
 * asset database is copied byte for byte, the isconfig flag is set, and later onCreate calls never
 * overwrite an existing database file.
 */
package com.dalrarel.dycalender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CalendarApplicationTest {

	@Test
	public void firstLaunchCopiesTheDatabaseOnceAndMarksTheConfig() throws Exception {
		CalendarApplication app = (CalendarApplication) RuntimeEnvironment.getApplication();
		File db = app.getDatabasePath("huangli.db");
		byte[] asset;
		try (InputStream is = app.getAssets().open("huangli.db")) {
			asset = is.readAllBytes();
		}
		assertArrayEquals(asset, Files.readAllBytes(db.toPath()));
		assertEquals("1", app.getItem("isconfig"));

		// A later launch leaves the copy alone; so does one that lost app.cfg, as the file exists.
		Files.write(db.toPath(), new byte[] { 1, 2, 3 });
		app.onCreate();
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(db.toPath()));
		app.deleteFile("app.cfg");
		// Deleting app.cfg empties the flag, so the next onCreate must write it again.
		assertEquals("", app.getItem("isconfig"));
		app.onCreate();
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(db.toPath()));
		assertEquals("1", app.getItem("isconfig"));

		// Android 7 and later refuse world-writable files to apps that target them.
		app.getApplicationInfo().targetSdkVersion = 24;
		app.deleteFile("app.cfg");
		// onCreate must still complete and set the flag under the newer target.
		app.onCreate();
		assertEquals("1", app.getItem("isconfig"));
	}
}
