package com.chaoxing.util;

/**
 * Stand-in for the framework's analytics hook: the class that receives the statistics calls.
 */
public class StatWrapper {
	public static Class<?> proxy;
}
