package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for the framework's image loading callback.
 */
public interface OnLoadingListener {
	void onStarted(String imageUri, View view);

	void onFailed(String imageUri, View view, LoadingException loadingException);

	void onComplete(String imageUri, View view, Bitmap loadedImage);

	void onCancelled(String imageUri, View view);
}
