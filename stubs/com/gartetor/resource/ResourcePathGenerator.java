package com.gartetor.resource;

import java.io.File;
import java.security.MessageDigest;

/**
 * Stand-in for the framework's path generator: file paths of site covers and images under the
 * folders of ResourceManager; "" while the home folder is not set.
 */
public class ResourcePathGenerator {
	private static final String SITE_COVERS = "siteCovers";
	private static final String IMAGES = "images";

	public static String getLocalSiteCoverPath(String id) {
		return pathIn(SITE_COVERS, id);
	}

	public static String getLocalIconPathByUrlMd5(String url) {
		if (url == null) {
			return "";
		}
		return pathIn(IMAGES, md5(url));
	}

	public static String getLocalImagePathById(String id) {
		return pathIn(IMAGES, id);
	}

	private static String pathIn(String type, String name) {
		File dir = ResourceManager.getInstance().getResourceDirectoryByType(type);
		if (dir == null || name == null || name.length() == 0) {
			return "";
		}
		return new File(dir, name).getAbsolutePath();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
