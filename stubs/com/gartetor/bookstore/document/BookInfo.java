package com.gartetor.bookstore.document;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Stand-in for the bookstore's book record: id, title and author read from a JSON object.
 */
public class BookInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String author;

	/** A BookInfo from a JSON object's "id", "title" and "author"; null for null or non-object text. */
	public static BookInfo getObjectByJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			BookInfo info = new BookInfo();
			info.id = obj.optString("id", null);
			info.title = obj.optString("title", null);
			info.author = obj.optString("author", null);
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "id=" + id + ", title=" + title + ", author=" + author;
	}
}
