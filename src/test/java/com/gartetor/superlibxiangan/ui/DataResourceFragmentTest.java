/*
 * Robolectric tests for the data-resource tab (tab 3) with its seven channels, using the TabPages
 * helpers. While logged out, the database channel (index 2) loads nothing and starts one login
 * request with LOGIN_CODE_FROM_DATA_1. A successful result then lands the pager on that channel
 * and updates the other pages. The Bookan channel (index 5) asks for login with
 * LOGIN_CODE_FROM_DATA and opens a browser after a successful result. When already logged in, both
 * open at once with no login request.
 */
package com.gartetor.superlibxiangan.ui;

import static com.gartetor.superlibxiangan.ui.TabPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.superlibxiangan.WebInterface;
import com.gartetor.superlibxiangan.host.AppHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class DataResourceFragmentTest {
	/**
	 * The expected URL of channel 6 once "reader" is signed in, built from the format with the
	 * user name and a fixed second value.
	 */
	private static final String XIAMEN_1 = String.format(WebInterface.XA_XIAMEN_1, "reader",
			"5ebe2294ecd0e0f08eab7690d2a6ee69");

	@Test
	public void loggedOutDatabaseAsksLoginThenLoads() throws Exception {
		AppHost.install();
		XiangAnMainActivity activity = AppHost.startMain();
		Fragment data = tab(activity, 3);
		assertEquals(Arrays.asList("数字阅读", "学术资源", "翔图数据库", "地方文献", "文化共享", "博看期刊", "联合体资源"), texts(data));
		assertTrue(page(data, 0) instanceof SubscriptionFragment2);
		assertTrue(page(data, 1) instanceof WebAppViewerFragment);
		assertTrue(TextUtils.isEmpty(url(page(data, 1))));
		assertEquals(WebInterface.XA_XIAMEN, url(page(data, 6)));
		assertTrue(logins(activity).isEmpty());

		// While logged out, selecting the database channel leaves its URL empty and starts exactly
		// one login request.
		Fragment database = select(data, 2);
		assertEquals("", url(database));
		assertNull(loaded(database));
		List<IntentForResult> logins = logins(activity);
		assertEquals(1, logins.size());
		assertEquals(XiangAnMainActivity.LOGIN_CODE_FROM_DATA_1, logins.get(0).requestCode);
		// Credentials are saved before the result is delivered, so the activity sees a logged-in
		// reader when it handles the result.
		SaveLoginInfo.saveLoginInfo(activity, "reader", "secret", SaveLoginInfo.LOGIN_ONLINE);
		shadowOf(activity).receiveResult(logins.get(0).intent, Activity.RESULT_OK, null);
		AppHost.idle(100);
		// After the result, channel 1 is replaced by a ResourceChannelFragment and channel 6 gains
		// the user-specific URL.
		assertEquals(2, pager(data).getCurrentItem());
		assertEquals(WebInterface.XA_DATABASE, loaded(page(data, 2)));
		assertTrue(page(data, 1) instanceof ResourceChannelFragment);
		assertEquals(XIAMEN_1, url(page(data, 6)));
	}

	@Test
	public void loggedOutBookanOpensBrowserAfterLogin() throws Exception {
		AppHost.install();
		XiangAnMainActivity activity = AppHost.startMain();
		select(tab(activity, 3), 5);
		assertEquals(LOGIN, shadowOf(activity).getNextStartedActivity().getAction());
		List<IntentForResult> logins = logins(activity);
		assertEquals(XiangAnMainActivity.LOGIN_CODE_FROM_DATA, logins.get(0).requestCode);
		SaveLoginInfo.saveLoginInfo(activity, "reader", "secret", SaveLoginInfo.LOGIN_ONLINE);
		shadowOf(activity).receiveResult(logins.get(0).intent, Activity.RESULT_OK, null);
		AppHost.idle(100);
		assertBookan(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loggedInOpensResourcesAndBookanAtOnce() throws Exception {
		AppHost.install();
		SaveLoginInfo.saveLoginInfo(RuntimeEnvironment.getApplication(), "reader", "secret", SaveLoginInfo.LOGIN_ONLINE);
		XiangAnMainActivity activity = AppHost.startMain();
		Fragment data = tab(activity, 3);
		assertTrue(page(data, 1) instanceof ResourceChannelFragment);
		assertEquals(WebInterface.XA_DATABASE, loaded(select(data, 2)));
		assertEquals(XIAMEN_1, loaded(select(data, 6)));
		select(data, 5);
		assertBookan(shadowOf(activity).getNextStartedActivity());
		// A logged-in reader is never sent to the login screen.
		assertTrue(logins(activity).isEmpty());
	}

	private static void assertBookan(Intent browser) {
		// Bookan leaves the app: the browser intent is a VIEW of the Bookan address in the
		// BROWSABLE category.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(WebInterface.XA_BOOKAN, browser.getDataString());
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
	}
}
