package com.gartetor.school;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gartetor.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's login service: a binder that keeps the login-state listeners and
 * opens the sign-in screen when nobody is logged in.
 */
public class LoginService extends Service {
	public static final String ACTION = "com.gartetor.school.LoginService";

	private static final List<LoginStateListener> listeners = new ArrayList<LoginStateListener>();

	private final LoginServiceBinder binder = new LoginServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Tells every listener loginFinish and then updateUI. */
	public static void notifyLoginFinish(int accountType) {
		List<LoginStateListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<LoginStateListener>(listeners);
		}
		for (LoginStateListener listener : copy) {
			listener.loginFinish(accountType);
			listener.updateUI(accountType);
		}
	}

	public class LoginServiceBinder extends Binder {
		public void addLogoinStateListener(LoginStateListener listener) {
			synchronized (listeners) {
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
		}

		public void removeLoginStateListener(LoginStateListener listener) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}

		public boolean checkNeedLogin(Activity activity, int requestCode) {
			if (SaveLoginInfo.getMode(activity) != SaveLoginInfo.UNLOGIN) {
				return false;
			}
			activity.startActivityForResult(LoginActivity.newIntent(activity), requestCode);
			return true;
		}

		/** Offline mode: answers whether a new login is needed; opens the sign-in screen only when asked to. */
		public boolean checkNeedLogin(Context context, boolean showLogin) {
			boolean need = SaveLoginInfo.getMode(context) != SaveLoginInfo.LOGIN_ONLINE;
			if (need && showLogin) {
				Intent intent = LoginActivity.newIntent(context);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			return need;
		}
	}
}
