package com.gartetor.task;

import android.os.AsyncTask;

/**
 * Stand-in for the framework's AsyncTask: tells a listener of start, progress and result, and knows
 * when it has finished.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	protected AsyncTaskListener mListener;
	private volatile boolean finished = false;

	public void setAsyncTaskListener(AsyncTaskListener listener) {
		mListener = listener;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		if (mListener != null) {
			for (Progress value : values) {
				mListener.onUpdateProgress(value);
			}
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		finished = true;
		if (mListener != null) {
			mListener.onPostExecute(result);
		}
	}

	@Override
	protected void onCancelled() {
		finished = true;
	}
}
