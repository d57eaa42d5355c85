package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shared by the plain stand-in screens: shows a title and what the screen was started with (intent
 * action and extras) in one TextView built in code.
 */
public final class StubScreen {

	private StubScreen() {
	}

	public static void show(Activity activity, String title) {
		activity.setTitle(title);
		StringBuilder sb = new StringBuilder(title);
		Intent intent = activity.getIntent();
		if (intent != null) {
			if (intent.getAction() != null) {
				sb.append("\n动作：").append(intent.getAction());
			}
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					sb.append('\n').append(key).append("：").append(extras.get(key));
				}
			}
		}
		TextView tv = new TextView(activity);
		tv.setText(sb.toString());
		tv.setPadding(24, 24, 24, 24);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(tv);
		activity.setContentView(scroll);
	}
}
