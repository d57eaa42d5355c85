package com.gartetor.weibo;

/**
 * Stand-in for the framework's sharing settings: the download address a shared post names.
 */
public class WeiboApplicationConfig {
	public static String APP_DOWNLOAD_URL;
}
