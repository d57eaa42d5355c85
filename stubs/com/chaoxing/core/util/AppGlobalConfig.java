package com.chaoxing.core.util;

import android.content.Context;

/**
 * Stand-in for the framework's global settings: activity actions and the saved screen brightness.
 */
public class AppGlobalConfig {
	public static String STARTACTIVITY;
	public static String STOPACTIVITY;

	private static final String PREFS = "app_global_config";
	private static final String KEY_SCREEN_BRIGHTNESS = "screenBrightness";

	public static void saveScreenBrightness(Context context, float brightness) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putFloat(KEY_SCREEN_BRIGHTNESS, brightness).commit();
	}
}
