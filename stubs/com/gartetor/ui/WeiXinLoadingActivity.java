package com.gartetor.ui;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;

/**
 * Stand-in for the framework's WeChat share loading screen: shows its title and what it was given.
 */
public class WeiXinLoadingActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "微信分享");
	}
}
