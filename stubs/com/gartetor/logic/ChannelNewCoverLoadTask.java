package com.gartetor.logic;

import android.util.Log;

import com.gartetor.task.MyAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the framework's cover download: execute(siteId, path, url) fetches the url into
 * path; the result says whether a cover was saved.
 */
public class ChannelNewCoverLoadTask extends MyAsyncTask<String, Void, Boolean> {
	private static final String TAG = "ChannelNewCoverLoadTask";

	@Override
	protected Boolean doInBackground(String... params) {
		String path = params[1];
		String url = params[2];
		if (path == null || path.length() == 0 || url == null || url.length() == 0) {
			return false;
		}
		File target = new File(path);
		File temp = new File(path + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			target.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			target.delete();
			return temp.renameTo(target);
		} catch (Exception e) {
			Log.w(TAG, "cover " + params[0] + " not loaded: " + e);
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
