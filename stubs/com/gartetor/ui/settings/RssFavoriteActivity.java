package com.gartetor.ui.settings;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.ui.StubScreen;

/**
 * Stand-in for the framework's favourites: shows its title and what it was given.
 */
public class RssFavoriteActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "我的收藏");
	}
}
