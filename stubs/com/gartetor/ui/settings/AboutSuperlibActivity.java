package com.gartetor.ui.settings;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.ui.StubScreen;

/**
 * Stand-in for the framework's about screen: shows its title and what it was given.
 */
public class AboutSuperlibActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "关于");
	}
}
