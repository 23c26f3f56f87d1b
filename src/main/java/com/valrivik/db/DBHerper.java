package com.valrivik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database: the brand table (offline copy of the brand list) and the logcat table
 * (request error log). DBManger is its only user.
 */
public class DBHerper extends SQLiteOpenHelper {

	/**
	 * A different name opens a new empty database.
	 */
	private static final String DB_NAME = "valrivik.db";
	/**
	 * onCreate runs only for a new file; on existing installs a higher VERSION calls onUpgrade
	 * instead.
	 */
	private static final int VERSION = 1;

	public DBHerper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No key, so nothing stops the same brand being stored twice; the columns match
		// CarBrandModel.result.
		db.execSQL("CREATE TABLE brand (brand_id TEXT, brand_name TEXT, image TEXT, brand_char TEXT)");
		// id grows with each row, so "id desc" lists the newest entries first.
		db.execSQL("CREATE TABLE logcat (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, time TEXT, logcat TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists, so there is nothing to upgrade.
	}
}
