package com.gartetor.push;

/**
 * Stand-in for the framework's push settings: the activity a tapped notification opens.
 */
public class PushConfig {
	public static String APP_MAIN_ACTIVITY;
}
