/*
 * On the first launch, copies the bundled huangli.db asset into the app's database directory. It
 * then writes isconfig=1 to the private properties file app.cfg so that later launches skip the
 * copy. getItem and setItem read and write that file.
 */
package com.dalrarel.dycalender;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class CalendarApplication extends Application {
	public static String UPKEY = "top11688";

	public static String DOWNKEY = "down1688";

	@Override
	public void onCreate() {
		super.onCreate();
		String isconfig = getItem("isconfig");
		// getItem returns "" when app.cfg is missing or has no such key, which marks a first
		// launch.
		if (isconfig.equals("")) {
			System.out.println("----copyDb");
			copyDb();
			Properties ps = new Properties();
			ps.put("isconfig", "1");
			setItem(ps);
		}

	}

	private void copyDb() {
		String DB_NAME = "huangli.db";
		String DB_PATH = getDatabasePath(DB_NAME).getParent() + "/";

		File file = new File(DB_PATH + DB_NAME);
		boolean dbExist = file.exists();
		// An existing database file is never overwritten.
		if (!dbExist) {
			File f = new File(DB_PATH);
			if (!f.exists()) {
				f.mkdir();
			}
			try {

				InputStream is = getBaseContext().getAssets().open(DB_NAME);
				OutputStream os = new FileOutputStream(DB_PATH + DB_NAME);

				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1 KB chunks until read returns zero or less. Any error is printed and
				// not passed on to onCreate.
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}

				// Close the streams
				os.flush();
				os.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the whole file on each call. A missing file, a missing key or an IOException during
	 * loading all give "".
	 */
	public String getItem(String key) {
		Properties ps = new Properties();
		FileInputStream fts;
		String s;
		try {
			fts = openFileInput("app.cfg");
			s = "";
			try {
				ps.load(fts);
				fts.close();
				if (ps.get(key) == null) {
					s = "";
				} else {
					s = ps.get(key).toString();
				}
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e) {
			s = "";
		}
		return s;
	}

	/**
	 * Replaces the whole of app.cfg with the given properties, so any stored key not in ps is
	 * lost.
	 */
	public void setItem(Properties ps) {
		FileOutputStream stm = null;
		try {
			stm = openFileOutput("app.cfg", MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			ps.store(stm, "");
			stm.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
