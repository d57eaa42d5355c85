package com.gartetor.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the framework's analytics: every event is only written to the log.
 */
public class StatWrapper {
	private static final String TAG = "StatWrapper";

	private static void log(Context context, String event) {
		Log.d(TAG, event + " @ " + (context == null ? "null" : context.getClass().getSimpleName()));
	}

	public static void onOpenApp(Context context, String appId) {
		log(context, "openApp " + appId);
	}

	public static void onUseSubscribe(Context context) {
		log(context, "useSubscribe");
	}

	public static void onScanBarcode(Context context) {
		log(context, "scanBarcode");
	}

	public static void onOpenRssFavorite(Context context) {
		log(context, "openRssFavorite");
	}

	public static void onOpenScanHistory(Context context) {
		log(context, "openScanHistory");
	}

	public static void onOpenBindAccount(Context context) {
		log(context, "openBindAccount");
	}

	public static void onClearCache(Context context) {
		log(context, "clearCache");
	}

	public static void onPause(Context context) {
		log(context, "pause");
	}

	public static void onChangeLightness(Context context) {
		log(context, "changeLightness");
	}
}
