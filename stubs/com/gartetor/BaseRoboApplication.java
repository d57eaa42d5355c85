package com.gartetor;

import android.app.Application;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the framework's base application: remembers the actions of the services the screens started.
 */
public class BaseRoboApplication extends Application {
	private final Set<String> services = new LinkedHashSet<String>();

	public void addService(String action) {
		services.add(action);
	}
}
