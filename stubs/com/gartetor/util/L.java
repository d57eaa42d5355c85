package com.gartetor.util;

import android.util.Log;

/**
 * Stand-in for the framework's log helper: info lines through android.util.Log.
 */
public class L {
	private static final String TAG = "L";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
