package com.gartetor.util;

import android.content.Context;

/**
 * Stand-in for the framework's display helper: dp to pixels and the screen width.
 */
public class DisplayUtil {

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int getScreenWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
