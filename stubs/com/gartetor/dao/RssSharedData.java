package com.gartetor.dao;

import android.content.Context;

/**
 * Stand-in for the framework's subscription preferences (file "rss_shared_data"): the
 * subscription version ("subscription_version_code") and whether site covers have moved to
 * their new folder ("site_covers_move_to_new_folder").
 */
public class RssSharedData {
	private static final String NAME = "rss_shared_data";

	public static long getSubscriptionVersionCode(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong("subscription_version_code", 0);
	}

	public static boolean isSiteCoversMoveToNewFolder(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean("site_covers_move_to_new_folder", false);
	}
}
