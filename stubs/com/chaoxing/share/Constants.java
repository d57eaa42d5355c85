package com.chaoxing.share;

/**
 * Stand-in for the framework's sharing constants: the WeChat app id and the actions a shared message opens.
 */
public class Constants {
	public static String APP_ID_WEIXIN;

	public static class WxAction {
		public static String WxGoRssAction = "com.gartetor.superlibxiangan.WxGoRssAction";
	}
}
