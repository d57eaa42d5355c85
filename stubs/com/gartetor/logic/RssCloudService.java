package com.gartetor.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's subscription cloud sync. There is no cloud here: an update ends at
 * once with onUpdateDone, and a delete is only logged.
 */
public class RssCloudService extends Service {
	public static final String ACTION = "com.gartetor.logic.RssCloudService";
	private static final String TAG = "RssCloudService";

	private final List<RssCloudListener> listeners = new ArrayList<RssCloudListener>();
	private final RssCloudBinder binder = new RssCloudBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void notifyUpdateDone() {
		for (RssCloudListener listener : new ArrayList<RssCloudListener>(listeners)) {
			listener.onUpdateDone();
		}
	}

	public class RssCloudBinder extends Binder {
		public void addRssCloudListener(RssCloudListener listener) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void removeRssClouListener(RssCloudListener listener) {
			listeners.remove(listener);
		}

		public void updateSubscription() {
			Log.i(TAG, "updateSubscription");
			notifyUpdateDone();
		}

		public void updateSubscriptionConfict(boolean useCloud) {
			Log.i(TAG, "updateSubscriptionConfict " + useCloud);
			notifyUpdateDone();
		}

		public void deleteSubscription(String uuid, int type) {
			Log.i(TAG, "deleteSubscription " + uuid + " type " + type);
		}
	}

	public interface RssCloudListener {
		void onUpdateSubscriptonConflict();

		void onUpdateDone();
	}
}
