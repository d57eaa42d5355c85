package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.school.document.AreaInfo;

/**
 * Stand-in for the framework's area table: SQLite rows of AreaInfo keyed by area id.
 */
public class SqliteAreaDao {
	private static final String TABLE = "areas";
	private static SqliteAreaDao instance;

	private final Context context;
	private final SQLiteOpenHelper helper;

	private SqliteAreaDao(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, "areas.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, logo TEXT, name TEXT, domain TEXT,"
						+ " bookDomain TEXT, engDomain TEXT, jourDomain TEXT, npDomain TEXT, qwDomain TEXT, wapDomain TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized SqliteAreaDao getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new SqliteAreaDao(app);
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

	public void insertOrUpdate(AreaInfo info) {
		ContentValues values = new ContentValues();
		values.put("id", info.getId());
		values.put("logo", info.getLogo());
		values.put("name", info.getName());
		values.put("domain", info.getDomain());
		values.put("bookDomain", info.getBookDomain());
		values.put("engDomain", info.getEngDomain());
		values.put("jourDomain", info.getJourDomain());
		values.put("npDomain", info.getNpDomain());
		values.put("qwDomain", info.getQwDomain());
		values.put("wapDomain", info.getWapDomain());
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
