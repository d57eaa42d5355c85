/*
 * Static helpers for storing images: one resolves an app image directory, and three write a Bitmap
 * to a file and then ask the media scanner to index it. The directory comes from ResourceManager
 * once, when the class loads, and getAppHomeImagePath creates it on demand. The three save methods
 * differ only in format. Each compresses at quality 80, closes the stream in a finally block, and
 * reports true only after the scan broadcast is sent.
 */
package com.gartetor.superlibxiangan.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.gartetor.resource.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;

public class Utils {
	public static final String APP_SP_NAME = "gartetor";
	private static File APP_HOME_IMAGE_PATH = null;
	static {
		// Runs once at class load, so the first use of any Utils member fetches the images
		// directory.
		APP_HOME_IMAGE_PATH = ResourceManager.getInstance().getResourceDirectoryByType("images");
	}
	
	public static boolean supportExternalStorage() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	public static String getAppHomeImagePath(Context context) {
		String appHomeImagePath = "";
		// When external storage is not mounted, the initial empty value is returned; otherwise the
		// directory is created if absent and its path is returned.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return appHomeImagePath;
		}
		File file = APP_HOME_IMAGE_PATH;
		if (!file.exists()) {
			file.mkdirs();
		}
		appHomeImagePath = file.toString();
		return appHomeImagePath;
	}
	
	/**
	 * Returns false for a null bitmap or file, a failed compress, or on any exception. PNG is
	 * lossless, so the quality value 80 has no effect.
	 */
	public static boolean savePNGToSD(Context context, Bitmap bitmap, File saveFile) {
    	boolean isSuccess = false;
    	if (bitmap == null || saveFile == null) {
    		return isSuccess;
    	}
    	try {
    		FileOutputStream fos = new FileOutputStream(saveFile);
    		try {
    			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos)) {
    				return isSuccess;
    			}
    			fos.flush();
    		} finally {
    			// The finally block closes the stream even when compress fails and the method
    			// returns early. An exception thrown by close is caught below and yields false.
    			fos.close();
    		}
    		// Reached only after a successful compress, flush and close.
    		refreshGallery(context, saveFile);
    		isSuccess = true;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return isSuccess;
    }

	public static boolean saveJPEGToSD(Context context, Bitmap bitmap, File saveFile) {
    	boolean isSuccess = false;
    	if (bitmap == null || saveFile == null) {
    		return isSuccess;
    	}
    	try {
    		FileOutputStream fos = new FileOutputStream(saveFile);
    		try {
    			// Quality 80 does take effect here, since JPEG is lossy.
    			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
    				return isSuccess;
    			}
    			fos.flush();
    		} finally {
    			fos.close();
    		}
    		refreshGallery(context, saveFile);
    		isSuccess = true;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return isSuccess;
   }
	
	public static boolean saveImageToSD(Context context, Bitmap bitmap, Bitmap.CompressFormat format, File saveFile) {
    	boolean isSuccess = false;
    	if (bitmap == null || saveFile == null) {
    		return isSuccess;
    	}
    	try {
    		FileOutputStream fos = new FileOutputStream(saveFile);
    		try {
    			// The caller chooses the format; quality 80 matters only for lossy formats.
    			if (!bitmap.compress(format, 80, fos)) {
    				return isSuccess;
    			}
    			fos.flush();
    		} finally {
    			fos.close();
    		}
    		refreshGallery(context, saveFile);
    		isSuccess = true;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return isSuccess;
   }
	
	/**
	* 刷新图库
	*/
	private static void refreshGallery(Context context, File file) {
		if (file == null){
			return;
		}

		// ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index this file so that gallery
		// apps can list it.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
