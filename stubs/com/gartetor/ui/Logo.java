package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;

/**
 * Stand-in for the framework's splash screen: brings the school tables up to date, opens the main screen and closes.
 */
public abstract class Logo extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateSchools();
		startActivity(getMainIntent());
		finish();
	}

	protected abstract void updateSchools();

	protected abstract Intent getMainIntent();
}
