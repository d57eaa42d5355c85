package com.gartetor.ui;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;

/**
 * Stand-in for the framework's scanned-code lookup screen: shows its title and what it was given.
 */
public class CaptureISBNLoading extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "扫描结果");
	}
}
