package com.gartetor.util;

/**
 * Stand-in for the framework's product settings: version, product and unit the app reports.
 */
public class ProductConfig {
	public static String version;
	public static int productId;
	public static String clientType;
	public static int unitId;
	public static String homeAction;
	public static String homeBroadcastAction;
}
