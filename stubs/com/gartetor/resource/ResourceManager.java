package com.gartetor.resource;

import com.chaoxing.util.ConstantModule;

import java.io.File;

/**
 * Stand-in for the framework's resource manager: one folder per resource type under
 * ConstantModule.homeFolder, made on first use.
 */
public class ResourceManager {
	private static ResourceManager instance;

	public static synchronized ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	/** The folder of a resource type, or null while homeFolder is not set. */
	public File getResourceDirectoryByType(String type) {
		File home = ConstantModule.homeFolder;
		if (home == null) {
			return null;
		}
		File dir = new File(home, type);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
