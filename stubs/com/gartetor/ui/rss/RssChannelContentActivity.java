package com.gartetor.ui.rss;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.ui.StubScreen;

/**
 * Stand-in for the framework's channel content reader: shows its title and what it was given.
 */
public class RssChannelContentActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "频道内容");
	}
}
