package com.gartetor.message.push;

import android.content.Context;
import android.content.Intent;

import com.gartetor.push.PushConfig;
import com.tencent.android.tpush.XGPushClickedResult;

/**
 * Stand-in for the framework's push listener: a tapped notification opens PushConfig.APP_MAIN_ACTIVITY.
 */
public class PushMessageListener {

	public PushMessageListener() {
	}

	public void onNotificationClicked(Context context, XGPushClickedResult result) {
		Intent intent = new Intent();
		intent.setClassName(context, PushConfig.APP_MAIN_ACTIVITY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
