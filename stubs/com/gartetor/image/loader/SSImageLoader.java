package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * Stand-in for the framework's image loader: decodes local files, and hands network loads on to
 * Universal Image Loader.
 */
public class SSImageLoader {
	private static SSImageLoader instance;

	public static synchronized SSImageLoader getInstance() {
		if (instance == null) {
			instance = new SSImageLoader();
		}
		return instance;
	}

	/** The decoded file, or null for an empty path, a missing file or an undecodable one. */
	public Bitmap loadLocalImageSync(String path) {
		if (path == null || path.length() == 0 || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	public void loadImage(String url, final OnLoadingListener listener) {
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String type = failReason == null ? null : String.valueOf(failReason.getType());
				Throwable cause = failReason == null ? null : failReason.getCause();
				listener.onFailed(imageUri, view, new LoadingException(type, cause));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onCancelled(imageUri, view);
			}
		});
	}
}
