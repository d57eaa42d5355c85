package com.qq.xg;

import com.gartetor.message.push.PushMessageListener;

/**
 * Stand-in for the push library's manager: holds the listener that handles notification clicks.
 */
public class PushMessageManager {
	private static PushMessageManager instance;
	private PushMessageListener listener;

	public static synchronized PushMessageManager getInstance() {
		if (instance == null) {
			instance = new PushMessageManager();
		}
		return instance;
	}

	public PushMessageListener getListener() {
		return listener;
	}

	public void setListener(PushMessageListener listener) {
		this.listener = listener;
	}
}
