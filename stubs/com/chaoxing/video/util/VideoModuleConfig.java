package com.chaoxing.video.util;

/**
 * Stand-in for the framework's video module settings.
 */
public class VideoModuleConfig {
	public static String videoFolderPath;
}
