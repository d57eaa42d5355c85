package com.gartetor.school;

import android.content.Context;
import android.content.SharedPreferences;

import com.chaoxing.util.ConstantModule;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the framework's login record: mode, account, school and area kept in SharedPreferences.
 */
public class SaveLoginInfo {
	public static final int UNLOGIN = 0;
	public static final int LOGIN_ONLINE = 1;
	public static final int LOGIN_OFFLINE = 2;

	private static final String PREFS = "login_info";
	private static final String KEY_MODE = "mode";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_SCHOOL_ID = "schoolId";
	private static final String KEY_AREA_ID = "areaId";
	private static final String KEY_FEEDBACK_UNREAD = "feedbackUnReadCount";
	private static final String KEY_MESSAGE_UNREAD = "messageCenterUnReadCount";
	private static final String KEY_MINI_AVATAR_URL = "miniAvatarUrl";
	private static final String KEY_AVATAR_URL = "avatarUrl";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveLoginInfo(Context context, String username, String password, int mode) {
		prefs(context).edit().putString(KEY_USERNAME, username).putString(KEY_PASSWORD, password).putInt(KEY_MODE, mode)
				.commit();
	}

	public static void saveSchool(Context context, int schoolId, int areaId) {
		prefs(context).edit().putInt(KEY_SCHOOL_ID, schoolId).putInt(KEY_AREA_ID, areaId).commit();
	}

	public static int getMode(Context context) {
		return prefs(context).getInt(KEY_MODE, UNLOGIN);
	}

	public static String getUsername(Context context) {
		return prefs(context).getString(KEY_USERNAME, "guest");
	}

	public static String getPassword(Context context) {
		return prefs(context).getString(KEY_PASSWORD, "");
	}

	public static int getSchoolId(Context context) {
		return prefs(context).getInt(KEY_SCHOOL_ID, -1);
	}

	public static int getAreaId(Context context) {
		return prefs(context).getInt(KEY_AREA_ID, -1);
	}

	/** The sign-in stand-in knows no real name: the account name stands for it. */
	public static String getName(Context context) {
		return getUsername(context);
	}

	/** The account name is the user's id once logged in; null when logged out. */
	public static String getUid(Context context) {
		return getMode(context) == UNLOGIN ? null : getUsername(context);
	}

	public static int getFeedbackUnReadCount(Context context) {
		return prefs(context).getInt(KEY_FEEDBACK_UNREAD, 0);
	}

	public static int getMessageCenterUnReadCount(Context context) {
		return prefs(context).getInt(KEY_MESSAGE_UNREAD, 0);
	}

	public static String getMiniAvatarPathUTF8Encode(Context context) {
		return new File(getUserFolder(context), "avatar_mini.jpg").getAbsolutePath();
	}

	public static String getAvatarPathUTF8Encode(Context context) {
		return new File(getUserFolder(context), "avatar.jpg").getAbsolutePath();
	}

	public static String getMiniAvatarUrl(Context context) {
		return prefs(context).getString(KEY_MINI_AVATAR_URL, null);
	}

	public static String getAvatarUrl(Context context) {
		return prefs(context).getString(KEY_AVATAR_URL, null);
	}

	private static File getUserFolder(Context context) {
		File root = ConstantModule.USER_ROOT_DIR != null ? new File(ConstantModule.USER_ROOT_DIR)
				: new File(context.getFilesDir(), "Users");
		String name = getUsername(context);
		try {
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		File folder = new File(root, name);
		folder.mkdirs();
		return folder;
	}
}
