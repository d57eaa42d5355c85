package com.chaoxing.bookshelf;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.ui.StubScreen;

/**
 * Stand-in for the bookshelf program: shows its title and what it was given.
 */
public class BookShelf extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "书架");
	}
}
