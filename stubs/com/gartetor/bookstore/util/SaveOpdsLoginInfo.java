package com.gartetor.bookstore.util;

import android.content.Context;

/**
 * Stand-in for the framework's record of the book-collection (OPDS) account, kept in SharedPreferences.
 */
public class SaveOpdsLoginInfo {
	private static final String PREFS = "opds_login_info";

	public static void saveOpdsShucangLoginInfo(Context context, String username, String password) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("shucangUsername", username)
				.putString("shucangPassword", password).commit();
	}
}
