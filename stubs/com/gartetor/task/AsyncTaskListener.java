package com.gartetor.task;

/**
 * Stand-in for the framework's task callback: start, each progress item, result.
 */
public interface AsyncTaskListener {
	void onPreExecute();

	void onUpdateProgress(Object obj);

	void onPostExecute(Object obj);
}
