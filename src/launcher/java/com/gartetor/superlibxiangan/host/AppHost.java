package com.gartetor.superlibxiangan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.gartetor.logic.RssCloudService;
import com.gartetor.school.LoginService;
import com.gartetor.superlibxiangan.ui.AboutXiangTuFragment;
import com.gartetor.superlibxiangan.ui.DataResourceFragment;
import com.gartetor.superlibxiangan.ui.ReaderActionFragment;
import com.gartetor.superlibxiangan.ui.ReaderServiceFragment;
import com.gartetor.superlibxiangan.ui.XiangAnMainFragment;
import com.gartetor.ui.settings.ClearCacheService;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ContentServer;

/**
 * The host's part under Robolectric: what a device does for the app and Robolectric leaves to its
 * driver (bound services, mounted storage, the network route to the content server).
 */
public final class AppHost {

	private AppHost() {
	}

	/** A fresh install: storage mounted, the services the screens bind, the main tabs not yet made. */
	public static Application install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		registerService(app, LoginService.class);
		registerService(app, RssCloudService.class);
		registerService(app, ClearCacheService.class);
		for (Class<?> tab : new Class<?>[] { XiangAnMainFragment.class, ReaderServiceFragment.class,
				ReaderActionFragment.class, DataResourceFragment.class, AboutXiangTuFragment.class }) {
			for (Field field : tab.getDeclaredFields()) {
				if (field.getType() == tab) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		return app;
	}

	private static void registerService(Application app, Class<? extends Service> serviceClass) {
		Service service = Robolectric.buildService(serviceClass).create().get();
		Intent intent = new Intent(app, serviceClass);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass),
				service.onBind(intent));
	}

	/** Starts the content server on its data and routes the app's plain-http requests to it. */
	public static ContentServer startServer(File dataDir) throws Exception {
		ContentServer server = new ContentServer(dataDir);
		int port = server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}

	/** Runs the main looper until nothing is left, waiting for background work for up to the given time. */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
