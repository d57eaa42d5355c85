/*
 * Fetches the text at a URL on a background thread through NetUtil.getString, then hands the
 * result to the listener given at construction once the task finishes.
 */
package com.gartetor.superlibxiangan.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

public class LunBoAsyncTask extends MyAsyncTask<String, Void, String> {
	private AsyncTaskListener asyncTaskListener;
	private static final String TAG = LunBoAsyncTask.class.getSimpleName();

	public LunBoAsyncTask(AsyncTaskListener asyncTaskListener) {
		super();
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter is read, so execute must be given at least one URL.
		String url = params[0];
		return NetUtil.getString(url);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		asyncTaskListener.onPostExecute(result);
	}

}
