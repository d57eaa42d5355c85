package com.gartetor;

import android.content.SharedPreferences;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.UUID;

import roboguice.RoboGuice;

/**
 * Stand-in for the framework's application: first launch time, RoboGuice with the device's
 * {@code @Named("uniqueId")} String, and Universal Image Loader.
 */
public class GarteTorRoboApplication extends BaseRoboApplication {
	private static final String PREFS = "application_info";
	private static final String KEY_FIRST_LAUNCH_TIME = "firstLaunchTime";
	private static final String KEY_UNIQUE_ID = "uniqueId";

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (!sp.contains(KEY_FIRST_LAUNCH_TIME)) {
			editor.putLong(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis());
		}
		if (!sp.contains(KEY_UNIQUE_ID)) {
			editor.putString(KEY_UNIQUE_ID, UUID.randomUUID().toString());
		}
		editor.commit();
		final String uniqueId = sp.getString(KEY_UNIQUE_ID, null);
		RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE, RoboGuice.newDefaultRoboModule(this),
				new AbstractModule() {
					@Override
					protected void configure() {
						bind(String.class).annotatedWith(Names.named("uniqueId")).toInstance(uniqueId);
					}
				});
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	public long getFirstLaunchTime() {
		return getSharedPreferences(PREFS, MODE_PRIVATE).getLong(KEY_FIRST_LAUNCH_TIME, 0);
	}
}
