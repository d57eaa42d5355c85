package com.gartetor.scholarship;

/**
 * Stand-in for the framework's scholarship module settings.
 */
public class ScholarshipConfig {
	public static boolean isAddResourceToFavorite;
	public static boolean isUseAction4TitledWebviewer;
	public static String titledWebviewerAction;
}
