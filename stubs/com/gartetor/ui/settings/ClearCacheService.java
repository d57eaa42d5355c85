package com.gartetor.ui.settings;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gartetor.resource.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's cache service: measures and empties the "images" and "cache"
 * resource folders on a background thread and reports to its listener on the main thread.
 */
public class ClearCacheService extends Service {

	public interface ClearCacheListener {
		void onClearCacheStart();

		void onClearCacheProgress(int progress);

		void onClearCacheFinished();

		void onCalcCacheFinished(long cacheSize);

		void onCalcCacheNotFinished();
	}

	private static final String[] CACHE_TYPES = { "images", "cache" };

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ClearCacheBinder mBinder = new ClearCacheBinder();
	private volatile ClearCacheListener mListener;
	private volatile boolean mCalculating = false;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class ClearCacheBinder extends Binder {

		public void setClearCacheListener(ClearCacheListener listener) {
			mListener = listener;
		}

		public void calculateCacheSize() {
			mCalculating = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					long size = 0;
					for (File dir : cacheDirs()) {
						size += sizeOf(dir);
					}
					mCalculating = false;
					report(CALC_FINISHED, size);
				}
			}).start();
		}

		public void clearCache() {
			if (mCalculating) {
				report(CALC_NOT_FINISHED, 0);
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					report(START, 0);
					List<File> files = new ArrayList<File>();
					for (File dir : cacheDirs()) {
						File[] children = dir.listFiles();
						if (children != null) {
							for (File child : children) {
								collect(child, files);
							}
						}
					}
					int lastPercent = -1;
					for (int i = 0; i < files.size(); i++) {
						files.get(i).delete();
						int percent = (i + 1) * 100 / files.size();
						if (percent != lastPercent) {
							lastPercent = percent;
							report(PROGRESS, percent);
						}
					}
					if (files.isEmpty()) {
						report(PROGRESS, 100);
					}
					report(FINISHED, 0);
				}
			}).start();
		}
	}

	private List<File> cacheDirs() {
		List<File> dirs = new ArrayList<File>();
		for (String type : CACHE_TYPES) {
			File dir = ResourceManager.getInstance().getResourceDirectoryByType(type);
			if (dir != null && dir.isDirectory()) {
				dirs.add(dir);
			}
		}
		return dirs;
	}

	private static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/** Adds a folder's contents before the folder itself, so each is empty when deleted. */
	private static void collect(File file, List<File> out) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				collect(child, out);
			}
		}
		out.add(file);
	}

	private static final int START = 0, PROGRESS = 1, FINISHED = 2, CALC_FINISHED = 3, CALC_NOT_FINISHED = 4;

	/** Hands one event to the listener on the main thread. */
	private void report(final int event, final long value) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ClearCacheListener l = mListener;
				if (l == null) {
					return;
				}
				switch (event) {
				case START:
					l.onClearCacheStart();
					break;
				case PROGRESS:
					l.onClearCacheProgress((int) value);
					break;
				case FINISHED:
					l.onClearCacheFinished();
					break;
				case CALC_FINISHED:
					l.onCalcCacheFinished(value);
					break;
				default:
					l.onCalcCacheNotFinished();
				}
			}
		});
	}
}
