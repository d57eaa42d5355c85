package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the framework's toast helper: short toasts of text or a string resource.
 */
public class ToastManager {

	public static void showTextToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showTextToast(Context context, int resId) {
		showTextToast(context, context.getString(resId));
	}

	public static void showNoNetWorkMessage(Context context) {
		showTextToast(context, "网络连接不可用，请检查网络");
	}
}
