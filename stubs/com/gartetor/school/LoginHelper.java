package com.gartetor.school;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's login helper: keeps the login state listeners and fetches the web
 * apps bound to a school, storing them as that school and user's collections.
 */
public class LoginHelper {
	private static final String TAG = "LoginHelper";
	private static LoginHelper instance;

	private final List<LoginStateListener> listeners = new ArrayList<LoginStateListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized LoginHelper getInstance() {
		if (instance == null) {
			instance = new LoginHelper();
		}
		return instance;
	}

	public void addLoginStateListener(LoginStateListener listener) {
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

	/**
	 * Queued on AsyncTask's serial executor, behind the loads the screens started there first: reads
	 * the bound apps of the school, stores each as a collection of the school and user (rows already
	 * there keep their order), then tells the listeners updateUI(0) on the main thread. Nothing is
	 * stored or told when the reply is missing or not a success.
	 */
	public void getWebAppString(final int areaId, final int schoolId, final String username, Context ctx) {
		final Context context = ctx.getApplicationContext();
		final int dpi = ctx.getResources().getDisplayMetrics().densityDpi;
		final String template = WebInterfaces.GET_BOUND_APPS_COUSTOMIZATION;
		if (template == null) {
			return;
		}
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String user = username == null ? "" : username;
					String url = String.format(template, ProductConfig.productId, areaId, schoolId,
							URLEncoder.encode(user, "UTF-8"), ProductConfig.version, ProductConfig.clientType, dpi);
					String body = NetUtil.getString(url);
					if (body == null) {
						return;
					}
					JSONObject reply = new JSONObject(body);
					if (reply.optInt("result", 0) != 1) {
						return;
					}
					JSONArray apps = reply.optJSONArray("list");
					SqliteCollectionsDao dao = SqliteCollectionsDao.getInstance(context);
					for (int i = 0; apps != null && i < apps.length(); i++) {
						JSONObject app = apps.optJSONObject(i);
						if (app == null || app.optString("id").length() == 0) {
							continue;
						}
						RssCollectionsInfo info = new RssCollectionsInfo();
						info.setSiteId(app.optString("id"));
						info.setSiteName(app.optString("name"));
						info.setCover(app.optString("cover"));
						info.setUrl(app.optString("url"));
						info.setResourceType(app.optInt("resourceType", 10));
						info.setUseClientTool(app.optInt("useClientTool"));
						info.setNeedLogin(app.optInt("needLogin"));
						info.setAvailable(app.optInt("available", 1));
						info.setMsg(app.optString("msg"));
						info.setFocus(app.optInt("focus"));
						info.setSchoolId(schoolId);
						info.setUsername(user);
						dao.insertOrUpdate(info);
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							List<LoginStateListener> copy;
							synchronized (listeners) {
								copy = new ArrayList<LoginStateListener>(listeners);
							}
							for (LoginStateListener listener : copy) {
								listener.updateUI(0);
							}
						}
					});
				} catch (Exception e) {
					Log.w(TAG, "bound apps not read: " + e);
				}
			}
		});
	}
}
