/*
 * Opens the almanac database lazily and runs selections against its single table. The first query
 * opens the file by name from the app's database folder, and every later query reuses that handle.
 */
package com.dalrarel.dycalender.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The almanac, read from the huangli.db that CalendarApplication copies into the database
 * folder on first launch. Its one table holds a row a day, keyed by _Date ("yyyy-MM-dd").
 */
public class HuangliDB {
	private static final String DB_NAME = "huangli.db";

	private static final String TABLE = "huangli";

	private final Context context;

	private final String name;

	private final SQLiteDatabase.CursorFactory factory;

	/**
	 * Null until the first query and never closed here, so the handle lives as long as this
	 * object.
	 */
	private SQLiteDatabase db;

	/**
	 * A null name means huangli.db. The file is opened read-only on the first query, so the
	 * version is not used.
	 */
	public HuangliDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		this.context = context;
		this.name = name == null ? DB_NAME : name;
		this.factory = factory;
	}

	/** The table's rows matching the selection, whose "?" take selectionArgs. */
	public Cursor query(String selection, String[] selectionArgs) {
		if (db == null) {
			db = SQLiteDatabase.openDatabase(context.getDatabasePath(name)
					.getPath(), factory, SQLiteDatabase.OPEN_READONLY);
		}
		// A null column list returns every column, and the caller must close the Cursor. For
		// example, selection "_Date = ?" with {"2026-12-15"} reads one day's row.
		return db.query(TABLE, null, selection, selectionArgs, null, null, null);
	}
}
