package com.chaoxing.core.util;

/**
 * Stand-in for the core library's string helper.
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
