package com.gartetor.scholarship.ui;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.ui.StubScreen;

/**
 * Stand-in for the scholarship module's resource channels: shows its title and what it was given.
 */
public class ResourceChannelActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "学术资源");
	}
}
