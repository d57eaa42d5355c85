package com.gartetor.superlibxiangan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.gartetor.logic.RssCloudService;
import com.gartetor.push.PushProxy;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginService;
import com.gartetor.superlibxiangan.LogoXiangAnActivity;
import com.gartetor.superlibxiangan.ui.AboutXiangTuFragment;
import com.gartetor.superlibxiangan.ui.DataResourceFragment;
import com.gartetor.superlibxiangan.ui.ReaderActionFragment;
import com.gartetor.superlibxiangan.ui.ReaderServiceFragment;
import com.gartetor.superlibxiangan.ui.XiangAnMainActivity;
import com.gartetor.superlibxiangan.ui.XiangAnMainFragment;
import com.gartetor.ui.settings.ClearCacheService;
import com.qq.xg.PushMessageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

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
		// A phone starts each run with a new process: the singletons and listener lists start empty.
		for (Class<?> single : new Class<?>[] { XiangAnMainFragment.class, ReaderServiceFragment.class,
				ReaderActionFragment.class, DataResourceFragment.class, AboutXiangTuFragment.class,
				LoginHelper.class, LoginService.class, PushProxy.class, PushMessageManager.class }) {
			for (Field field : single.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					if (field.getType() == single) {
						field.set(null, null);
					} else if (field.get(null) instanceof Collection) {
						((Collection<?>) field.get(null)).clear();
					}
				}
			}
		}
		return app;
	}

	/** Launches the app from its launcher activity and follows it to the main screen. */
	public static XiangAnMainActivity startMain() throws Exception {
		LogoXiangAnActivity logo = Robolectric.buildActivity(LogoXiangAnActivity.class).setup().get();
		Intent main = shadowOf(logo).getNextStartedActivity();
		XiangAnMainActivity activity = Robolectric.buildActivity(XiangAnMainActivity.class, main).setup().get();
		idle(300);
		return activity;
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
		ContentServer.useAsHttpProxy(server.start());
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
