/*
 * Tests the notification-click broadcast. click() sends it with a title, idles the main looper so
 * the receiver runs, and returns the class name of the activity it started. Without a push message
 * listener, a click creates one and opens the main screen; a listener already set through
 * PushProxy is kept.
 */
package com.gartetor.superlibxiangan.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gartetor.message.push.PushMessageListener;
import com.gartetor.push.PushConfig;
import com.gartetor.push.PushProxy;
import com.gartetor.superlibxiangan.host.AppHost;
import com.qq.xg.PushMessageManager;
import com.qq.xg.receiver.MessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XAMessageReceiverTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = AppHost.install();
	}

	private String click() {
		app.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION_CLICKED).putExtra(MessageReceiver.EXTRA_TITLE, "公告"));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void clickWithoutListenerMakesOneAndOpensTheMainScreen() {
		assertNull(PushMessageManager.getInstance().getListener());
		assertEquals(PushConfig.APP_MAIN_ACTIVITY, click());
		assertNotNull(PushMessageManager.getInstance().getListener());
	}

	@Test
	public void clickKeepsTheListenerAlreadySet() {
		PushMessageListener listener = new PushMessageListener();
		PushProxy.getInstance().initPushService(app, listener);
		assertEquals(PushConfig.APP_MAIN_ACTIVITY, click());
		assertSame(listener, PushMessageManager.getInstance().getListener());
	}
}
