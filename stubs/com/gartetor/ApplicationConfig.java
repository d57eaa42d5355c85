package com.gartetor;

/**
 * Stand-in for the framework's application settings: switches and actions the app sets at start.
 */
public class ApplicationConfig {
	public static boolean isShowNewsNavigationActivity = true;
	public static boolean isVisibleHomeButton = true;
	public static boolean isUpdateVersion = false;
	public static String loadNextPageAction;
	public static String notifyDataAction;
	public static String LoginAction;
	public static String SelectSchoolAction;
	public static String SelectSchoolOrLogin;
}
