package com.gartetor.task;

/**
 * Stand-in for the framework's empty task callback.
 */
public class AsyncTaskListenerImpl implements AsyncTaskListener {
	@Override
	public void onPreExecute() {
	}

	@Override
	public void onUpdateProgress(Object obj) {
	}

	@Override
	public void onPostExecute(Object obj) {
	}
}
