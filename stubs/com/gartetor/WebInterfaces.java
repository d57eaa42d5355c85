package com.gartetor;

/**
 * Stand-in for the framework's table of server addresses; the app fills in most of them at start.
 */
public class WebInterfaces {
	public static String WAP_DOMAIN = "mc.m.portal.example";
	public static String LEARNING_PORTFOLIO = "http://mc.m.portal.example/apis/user/learningPortfolio.jspx";
	public static String RESOURCE_CATALOG_APP_RSS;
	public static String GET_BOUND_APPS;
	public static String GET_BOUND_APPS_COUSTOMIZATION;
}
