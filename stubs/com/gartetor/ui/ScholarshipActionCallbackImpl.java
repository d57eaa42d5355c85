package com.gartetor.ui;

import android.content.Context;

/**
 * Stand-in for the framework's scholarship action callback: made with the screen's context; the
 * scholarship module it served is not here.
 */
public class ScholarshipActionCallbackImpl {
	private final Context context;

	public ScholarshipActionCallbackImpl(Context context) {
		this.context = context.getApplicationContext();
	}
}
