package com.gartetor.ui;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;

/**
 * Stand-in for the framework's library showcase program: shows its title and what it was given.
 */
public class BestBeatifulLibActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "最美图书馆");
	}
}
