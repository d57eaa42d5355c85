package com.gartetor.ui;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;

/**
 * Stand-in for the framework's audio program: shows its title and what it was given.
 */
public class MyAudios extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "我的音频");
	}
}
