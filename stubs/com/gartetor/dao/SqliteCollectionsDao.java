package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.document.RssCollectionsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's collections store: the subscribed channels and web apps of each
 * school and user, with their grid order, in SQLite.
 */
public class SqliteCollectionsDao {
	private static final String DB_NAME = "collections.db";
	private static final String TABLE = "collections";
	private static final String WHERE_ROW = "siteId = ? AND schoolId = ? AND username = ?";
	private static final String WHERE_OWNER = "schoolId = ? AND username = ?";

	private static SqliteCollectionsDao instance;

	private final Context context;
	private final SQLiteOpenHelper helper;

	private SqliteCollectionsDao(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (siteId TEXT NOT NULL, siteName TEXT, cover TEXT, url TEXT,"
						+ " resourceType INTEGER, useClientTool INTEGER, needLogin INTEGER, available INTEGER,"
						+ " msg TEXT, focus INTEGER, sortOrder INTEGER, schoolId INTEGER NOT NULL,"
						+ " username TEXT NOT NULL, PRIMARY KEY (siteId, schoolId, username))");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized SqliteCollectionsDao getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new SqliteCollectionsDao(app);
		}
		return instance;
	}

	/** The rows of a school and user in grid order. */
	public synchronized List<RssCollectionsInfo> getCollections(int schoolId, String username) {
		List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
		Cursor c = helper.getReadableDatabase().query(TABLE, null, WHERE_OWNER,
				new String[] { String.valueOf(schoolId), username }, null, null, "sortOrder ASC, rowid ASC");
		try {
			while (c.moveToNext()) {
				RssCollectionsInfo info = new RssCollectionsInfo();
				info.setSiteId(c.getString(c.getColumnIndex("siteId")));
				info.setSiteName(c.getString(c.getColumnIndex("siteName")));
				info.setCover(c.getString(c.getColumnIndex("cover")));
				info.setUrl(c.getString(c.getColumnIndex("url")));
				info.setResourceType(c.getInt(c.getColumnIndex("resourceType")));
				info.setUseClientTool(c.getInt(c.getColumnIndex("useClientTool")));
				info.setNeedLogin(c.getInt(c.getColumnIndex("needLogin")));
				info.setAvailable(c.getInt(c.getColumnIndex("available")));
				info.setMsg(c.getString(c.getColumnIndex("msg")));
				info.setFocus(c.getInt(c.getColumnIndex("focus")));
				info.setSchoolId(c.getInt(c.getColumnIndex("schoolId")));
				info.setUsername(c.getString(c.getColumnIndex("username")));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Updates the row of the same site, school and user, keeping its order, or inserts it after
	 * the last row of that school and user.
	 */
	public synchronized void insertOrUpdate(RssCollectionsInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] key = { info.getSiteId(), String.valueOf(info.getSchoolId()), info.getUsername() };
		ContentValues values = new ContentValues();
		values.put("siteName", info.getSiteName());
		values.put("cover", info.getCover());
		values.put("url", info.getUrl());
		values.put("resourceType", info.getResourceType());
		values.put("useClientTool", info.getUseClientTool());
		values.put("needLogin", info.getNeedLogin());
		values.put("available", info.getAvailable());
		values.put("msg", info.getMsg());
		values.put("focus", info.getFocus());
		db.beginTransaction();
		try {
			if (db.update(TABLE, values, WHERE_ROW, key) == 0) {
				int order = 0;
				Cursor c = db.query(TABLE, new String[] { "MAX(sortOrder)" }, WHERE_OWNER,
						new String[] { key[1], key[2] }, null, null, null);
				try {
					if (c.moveToFirst() && !c.isNull(0)) {
						order = c.getInt(0) + 1;
					}
				} finally {
					c.close();
				}
				values.put("siteId", key[0]);
				values.put("schoolId", info.getSchoolId());
				values.put("username", key[2]);
				values.put("sortOrder", order);
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void delete(String siteId, int schoolId, String username) {
		helper.getWritableDatabase().delete(TABLE, WHERE_ROW,
				new String[] { siteId, String.valueOf(schoolId), username });
	}

	/** Each site's index in the list becomes its order. */
	public synchronized void updateOrder(List<String> siteIds, int schoolId, String username) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < siteIds.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("sortOrder", i);
				db.update(TABLE, values, WHERE_ROW, new String[] { siteIds.get(i), String.valueOf(schoolId), username });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Moves every row of the user to the school; a row already there for the same site gives way. */
	public synchronized void updateSchoolIdByUsername(String username, int schoolId) {
		ContentValues values = new ContentValues();
		values.put("schoolId", schoolId);
		helper.getWritableDatabase().updateWithOnConflict(TABLE, values, "username = ?",
				new String[] { username }, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
