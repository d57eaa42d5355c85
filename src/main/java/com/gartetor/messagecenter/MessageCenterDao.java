/*
 * Stores message profiles in a local SQLite table keyed by message id and user id, so several
 * accounts on one device keep separate rows. The helper creates the table on first open and drops
 * and recreates it when the version changes. Writes go through toValues and reads go through
 * fromCursor, which depends on the column order of COLUMNS. Every path passes the user id through
 * uidOf, so a null uid writes and finds the same rows as an empty one.
 */
package com.gartetor.messagecenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterDao {

	private static final String DB_NAME = "message_center.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "message_profile";

	/**
	 * fromCursor reads by index, so this order must match its getInt and getString positions.
	 */
	private static final String[] COLUMNS = {"id", "uid", "categoryid", "cataid", "typeid", "typename", "title",
			"sender", "sendername", "sendtime", "endtime", "updatetime", "description", "body", "logoimg",
			"invaild", "unread", "totalcount"};

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" +
					"id INTEGER NOT NULL, uid TEXT NOT NULL, categoryid INTEGER, cataid INTEGER, typeid INTEGER, " +
					"typename TEXT, title TEXT, sender TEXT, sendername TEXT, sendtime INTEGER, endtime INTEGER, " +
					"updatetime INTEGER, description TEXT, body TEXT, logoimg TEXT, invaild INTEGER, " +
					"unread INTEGER, totalcount INTEGER, PRIMARY KEY (id, uid))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards all stored messages rather than migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	private DbHelper mDbHelper;

	public MessageCenterDao(Context context) {
		mDbHelper = new DbHelper(context.getApplicationContext());
	}

	public MessageProfile findMessageProfileById(int id, String uid) {
		Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE, COLUMNS, "id = ? AND uid = ?",
				new String[]{String.valueOf(id), uidOf(uid)}, null, null, null);
		try {
			// Returns null when no row has this id and uid.
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public void insertMessageProfile(MessageProfile profile) {
		// SQLiteDatabase.insert returns -1 instead of throwing when the (id, uid) key already
		// exists, so a duplicate leaves the stored row unchanged.
		mDbHelper.getWritableDatabase().insert(TABLE, null, toValues(profile));
	}

	public void updateMessageProfile(MessageProfile profile) {
		// Matches on the same key; when no row exists nothing is written, so a profile that was
		// never inserted is not saved here.
		mDbHelper.getWritableDatabase().update(TABLE, toValues(profile), "id = ? AND uid = ?",
				new String[]{String.valueOf(profile.getId()), uidOf(profile.getUid())});
	}

	public List<MessageProfile> findAllMessageProfile(int categoryId, String uid) {
		List<MessageProfile> list = new ArrayList<MessageProfile>();
		// Newest send time comes first, and equal send times put the higher id first.
		Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE, COLUMNS, "categoryid = ? AND uid = ?",
				new String[]{String.valueOf(categoryId), uidOf(uid)}, null, null, "sendtime DESC, id DESC");
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String uidOf(String uid) {
		// The uid column is NOT NULL, so a null uid could not be stored.
		return uid == null ? "" : uid;
	}

	private static ContentValues toValues(MessageProfile profile) {
		ContentValues values = new ContentValues();
		values.put("id", profile.getId());
		values.put("uid", uidOf(profile.getUid()));
		// 列表按分类查询，分类为空时用消息自带的分类id
		values.put("categoryid", profile.getCategory() != null ? profile.getCategory().getId() : profile.getCataid());
		values.put("cataid", profile.getCataid());
		values.put("typeid", profile.getTypeid());
		values.put("typename", profile.getTypename());
		values.put("title", profile.getTitle());
		values.put("sender", profile.getSender());
		values.put("sendername", profile.getSendername());
		values.put("sendtime", profile.getSendtime());
		values.put("endtime", profile.getEndtime());
		values.put("updatetime", profile.getUpdatetime());
		values.put("description", profile.getDescription());
		values.put("body", profile.getBody());
		values.put("logoimg", profile.getLogoimg());
		values.put("invaild", profile.getInvaild());
		values.put("unread", profile.getUnread());
		values.put("totalcount", profile.getTotalCount());
		return values;
	}

	private static MessageProfile fromCursor(Cursor cursor) {
		MessageProfile profile = new MessageProfile();
		profile.setId(cursor.getInt(0));
		profile.setUid(cursor.getString(1));
		// Column 2, categoryid, is not read back, so returned profiles have no category, and a
		// later update stores their cataid as categoryid.
		profile.setCataid(cursor.getInt(3));
		profile.setTypeid(cursor.getInt(4));
		profile.setTypename(cursor.getString(5));
		profile.setTitle(cursor.getString(6));
		profile.setSender(cursor.getString(7));
		profile.setSendername(cursor.getString(8));
		profile.setSendtime(cursor.getLong(9));
		profile.setEndtime(cursor.getLong(10));
		profile.setUpdatetime(cursor.getLong(11));
		profile.setDescription(cursor.getString(12));
		profile.setBody(cursor.getString(13));
		profile.setLogoimg(cursor.getString(14));
		profile.setInvaild(cursor.getInt(15));
		profile.setUnread(cursor.getInt(16));
		profile.setTotalCount(cursor.getInt(17));
		return profile;
	}
}
