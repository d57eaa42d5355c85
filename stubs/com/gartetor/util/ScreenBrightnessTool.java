package com.gartetor.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Stand-in for the framework's brightness helper: previews a brightness on the activity's window.
 */
public class ScreenBrightnessTool {

	/** percent is 0..1; it is kept at 0.01 or more so the screen never goes fully dark. */
	public static void brightnessPreviewFromPercent(Activity activity, float percent) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = Math.max(0.01f, Math.min(1f, percent));
		activity.getWindow().setAttributes(lp);
	}
}
