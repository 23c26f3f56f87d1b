/*
 * Stores two SQLite tables: a brand cache of car brand rows and a logcat table of error records.
 * The singleton builds its DBHerper once from the first context it receives. Each operation opens
 * the connection through getW, runs one insert, delete or query, then closes it. addLogCat(String,
 * String) builds a row with screen name, current time and raw text, and passes it to the
 * synchronized insert.
 */
package com.valrivik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrivik.model.CarBrandModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Process-wide holder for one shared database connection. Each public operation reopens it, then
 * closes and clears it before returning; the operations run one at a time, since the brand cache
 * is written from a worker thread.
 */
public class DBManger {
	private static DBManger instance = null;
	private static DBHerper mHerper = null;
	private SQLiteDatabase mdatabase = null;

	private DBManger() {

	}

	public static DBManger getInstance(Context mContext) {
		// Later calls ignore their context argument, so the helper keeps the context from the
		// first call.
		if (instance == null) {
			instance = new DBManger();
			mHerper = new DBHerper(mContext);
		}
		return instance;
	}

	public SQLiteDatabase getW() {
		// Reuses a connection only while the field is set; the operations below clear it after
		// closing, so each operation opens a new one.
		if (mdatabase == null) {
			mdatabase = mHerper.getWritableDatabase();
		}
		return mdatabase;
	}

	public SQLiteDatabase getR() {
		// Shares the field with getW, so whichever opened the connection decides what later
		// callers get until it is cleared.
		if (mdatabase == null) {
			mdatabase = mHerper.getReadableDatabase();
		}
		return mdatabase;
	}

	/** 增加品牌数据 **/
	public synchronized long addBrand(ContentValues mValues) {
		getW();
		// insert returns the new row id, or -1 when the row could not be added.
		long num = mdatabase.insert("brand", null, mValues);
		mdatabase.close();
		mdatabase = null;
		return num;
	}

	/** 删除品牌数据 **/
	public synchronized long delateAllData() {
		getW();
		// A null where clause removes every row in the table.
		long num = mdatabase.delete("brand", null, null);
		mdatabase.close();
		mdatabase = null;
		return num;
	}

	/** 查看品牌数据 **/
	public synchronized ArrayList<CarBrandModel.result> queryBrandData() {
		ArrayList<CarBrandModel.result> list = null;
		getW();
		Cursor cursor = mdatabase.query("brand", null, null, null, null, null, null);
		if (cursor != null) {
			list = new ArrayList<CarBrandModel.result>();
			while (cursor.moveToNext()) {
				CarBrandModel.result m = new CarBrandModel.result();
				// Columns are looked up by name, so the brand table must have these four columns;
				// the list keeps the cursor's order.
				m.setBrand_id(cursor.getString(cursor.getColumnIndex("brand_id")));
				m.setBrand_name(cursor.getString(cursor.getColumnIndex("brand_name")));
				m.setImage(cursor.getString(cursor.getColumnIndex("image")));
				m.setBrand_char(cursor.getString(cursor.getColumnIndex("brand_char")));
				list.add(m);
			}
			cursor.close();
			mdatabase.close();
			mdatabase = null;
		}
		return list;
	}
	/** 增加Logcat数据 **/
	public synchronized long addLogCat(ContentValues mValues) {
		getW();
		long num = mdatabase.insert("logcat", null, mValues);
		mdatabase.close();
		mdatabase = null;
		return num;
	}
	/** 记录一条错误日志(where: 出错的界面, logcat: 服务器返回的内容) **/
	public long addLogCat(String where, String logcat) {
		ContentValues mValues = new ContentValues();
		mValues.put("url", where);
		// The time is stored as text in the device's default time zone, and this fixed-width
		// format sorts in time order.
		mValues.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		mValues.put("logcat", logcat);
		return addLogCat(mValues);
	}
	/** 删除LogCat数据 **/
	public synchronized long delateAllLogCat() {
		getW();
		long num = mdatabase.delete("logcat", null, null);
		mdatabase.close();
		mdatabase = null;
		return num;
	}
	/** 查看LogCat数据 **/
	public synchronized ArrayList<LogcatModel> queryLogCatData() {
		ArrayList<LogcatModel> list = null;
		getW();
		// Sorted by id descending, so the row with the highest id comes first.
		Cursor cursor = mdatabase.query("logcat", null, null, null, null, null, "id desc");
		if (cursor != null) {
			list = new ArrayList<LogcatModel>();
			while (cursor.moveToNext()) {
				LogcatModel m = new LogcatModel();
				m.setId(cursor.getString(cursor.getColumnIndex("id")));
				m.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				m.setTime(cursor.getString(cursor.getColumnIndex("time")));
				m.setLogcat(cursor.getString(cursor.getColumnIndex("logcat")));
				list.add(m);
			}
			cursor.close();
			mdatabase.close();
			mdatabase = null;
		}
		return list;
	}
}
