package com.qq.xg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartetor.message.push.PushMessageListener;
import com.qq.xg.PushMessageManager;
import com.tencent.android.tpush.XGPushClickedResult;

/**
 * Stand-in for the push library's receiver: a notification-click broadcast becomes an XGPushClickedResult
 * that is handed to PushMessageManager's listener.
 */
public class MessageReceiver extends BroadcastReceiver {
	public static final String ACTION_NOTIFICATION_CLICKED = "com.tencent.android.tpush.action.FEEDBACK";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "customContent";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
			XGPushClickedResult result = new XGPushClickedResult(intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
			onNotifactionClickedResult(context, result);
		}
	}

	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		PushMessageListener listener = PushMessageManager.getInstance().getListener();
		if (listener != null) {
			listener.onNotificationClicked(context, message);
		}
	}
}
