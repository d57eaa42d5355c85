package com.gartetor.push;

import android.content.Context;
import android.util.Log;

import com.gartetor.message.push.PushMessageListener;
import com.qq.xg.PushMessageManager;

/**
 * Stand-in for the framework's push front: registration is only logged; the click listener goes to PushMessageManager.
 */
public class PushProxy {
	private static final String TAG = "PushProxy";
	private static PushProxy instance;

	public static synchronized PushProxy getInstance() {
		if (instance == null) {
			instance = new PushProxy();
		}
		return instance;
	}

	public void addClient(Context context) {
		Log.d(TAG, "addClient " + context.getPackageName());
	}

	public void initPushService(Context context, PushMessageListener listener) {
		Log.d(TAG, "initPushService " + context.getPackageName());
		PushMessageManager.getInstance().setListener(listener);
	}
}
