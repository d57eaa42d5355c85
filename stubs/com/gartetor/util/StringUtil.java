package com.gartetor.util;

/**
 * Stand-in for the framework's string helper.
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
