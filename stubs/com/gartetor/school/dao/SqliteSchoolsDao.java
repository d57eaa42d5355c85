package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.school.document.SchoolInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's school table: SQLite rows of SchoolInfo keyed by school id.
 */
public class SqliteSchoolsDao {
	private static final String TABLE = "schools";
	private static final String[] COLUMNS = { "id", "name", "logoUrl", "opacUrl", "domain", "areaId", "cityId",
			"shortName", "pinyin", "address", "phone" };
	private static SqliteSchoolsDao instance;

	private final Context context;
	private final SQLiteOpenHelper helper;

	private SqliteSchoolsDao(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, "schools.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, logoUrl TEXT, opacUrl TEXT,"
						+ " domain TEXT, areaId INTEGER, cityId INTEGER, shortName TEXT, pinyin TEXT, address TEXT, phone TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized SqliteSchoolsDao getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new SqliteSchoolsDao(app);
		}
		return instance;
	}

	public boolean exist(int id) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { "id" }, "id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void insertOrUpdate(SchoolInfo info) {
		ContentValues values = new ContentValues();
		values.put("id", info.getId());
		values.put("name", info.getName());
		values.put("logoUrl", info.getLogoUrl());
		values.put("opacUrl", info.getOpacUrl());
		values.put("domain", info.getDomain());
		values.put("areaId", info.getAreaId());
		values.put("cityId", info.getCityId());
		values.put("shortName", info.getShortName());
		values.put("pinyin", info.getPinyin());
		values.put("address", info.getAddress());
		values.put("phone", info.getPhone());
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public SchoolInfo get(int id) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, "id = ?", new String[] { String.valueOf(id) },
				null, null, null);
		try {
			return cursor.moveToFirst() ? read(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public List<SchoolInfo> getAll() {
		List<SchoolInfo> list = new ArrayList<SchoolInfo>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				list.add(read(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private SchoolInfo read(Cursor c) {
		return new SchoolInfo(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5),
				c.getInt(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10));
	}
}
