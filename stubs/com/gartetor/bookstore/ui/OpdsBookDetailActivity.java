package com.gartetor.bookstore.ui;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.ui.StubScreen;

/**
 * Stand-in for the bookstore's OPDS book details: shows its title and what it was given.
 */
public class OpdsBookDetailActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "图书详情");
	}
}
