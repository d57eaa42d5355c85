package com.gartetor.weixin;

import android.content.Intent;
import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;

/**
 * Stand-in for the framework's WeChat entry: hands the extInfo of the message it was started with
 * on to WxDataGetActivity and closes.
 */
public class WXEntryActivity2 extends DefaultActivity {
	private static final String EXTRA_WX_EXT_INFO = "_wxappextendobject_extInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String extInfo = getIntent().getStringExtra(EXTRA_WX_EXT_INFO);
		if (extInfo != null) {
			Intent intent = new Intent();
			intent.setClassName(this, getPackageName() + ".wxapi.WxDataGetActivity");
			intent.putExtra("extInfo", extInfo);
			startActivity(intent);
		}
		finish();
	}
}
