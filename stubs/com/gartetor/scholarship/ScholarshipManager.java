package com.gartetor.scholarship;

import com.gartetor.ui.ScholarshipActionCallbackImpl;

/**
 * Stand-in for the framework's scholarship module entry: holds the callback the screens set.
 */
public class ScholarshipManager {
	private static ScholarshipManager instance;
	private ScholarshipActionCallbackImpl callback;

	public static synchronized ScholarshipManager getInstance() {
		if (instance == null) {
			instance = new ScholarshipManager();
		}
		return instance;
	}

	public void setScholarshipActionCallback(ScholarshipActionCallbackImpl callback) {
		this.callback = callback;
	}
}
