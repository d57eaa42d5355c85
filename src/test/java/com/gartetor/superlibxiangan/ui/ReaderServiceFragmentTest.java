/*
 * Checks the reader-service tab of the main activity through the static helpers in TabPages.
 * Opening the tab while logged out leaves page 0 blank and asks for login exactly once, with
 * LOGIN_CODE_FROM_SERVICE. A successful login loads XA_XUJIE and lets pages 1 to 3 load their own
 * URLs. A cancelled login moves the pager back off page 0, and a stored login loads page 0
 * straight away.
 */
package com.gartetor.superlibxiangan.ui;

import static com.gartetor.superlibxiangan.ui.TabPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.superlibxiangan.WebInterface;
import com.gartetor.superlibxiangan.host.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ReaderServiceFragmentTest {

	@Test
	public void loggedOutFirstOpenAsksLoginOnceAndLoadsRenewalAfterIt() throws Exception {
		AppHost.install();
		XiangAnMainActivity activity = AppHost.startMain();
		Fragment service = tab(activity, 0);
		assertEquals("", url(page(service, 0)));
		assertNull(loaded(page(service, 0)));
		List<IntentForResult> logins = logins(activity);
		assertEquals(1, logins.size());
		assertEquals(XiangAnMainActivity.LOGIN_CODE_FROM_SERVICE, logins.get(0).requestCode);
		// Switching to another tab and back must not start a second login.
		tab(activity, 2);
		tab(activity, 0);
		assertTrue(logins(activity).isEmpty());

		// The login is stored before the OK result is delivered, as the login screen itself would
		// do.
		SaveLoginInfo.saveLoginInfo(activity, "reader", "secret", SaveLoginInfo.LOGIN_ONLINE);
		shadowOf(activity).receiveResult(logins.get(0).intent, Activity.RESULT_OK, null);
		AppHost.idle(100);
		assertEquals(0, pager(service).getCurrentItem());
		assertEquals(WebInterface.XA_XUJIE, loaded(page(service, 0)));
		String[] urls = { WebInterface.XA_JIEYUEBANG, WebInterface.XA_TUIJIAN, WebInterface.XA_YINSHI };
		for (int i = 1; i <= 3; i++) {
			assertEquals(urls[i - 1], loaded(select(service, i)));
		}
	}

	@Test
	public void cancelledLoginGoesBackToThePreviousPage() throws Exception {
		AppHost.install();
		XiangAnMainActivity activity = AppHost.startMain();
		Fragment service = tab(activity, 0);
		shadowOf(activity).receiveResult(logins(activity).get(0).intent, Activity.RESULT_CANCELED, null);
		AppHost.idle(100);
		// Cancelling the first login must leave the pager on some page other than the one that
		// needs login.
		assertNotEquals(0, pager(service).getCurrentItem());

		// After page 2 is shown, returning to page 0 asks for login again, and cancelling that
		// returns the pager to page 2, the page shown before.
		select(service, 2);
		select(service, 0);
		List<IntentForResult> logins = logins(activity);
		assertEquals(XiangAnMainActivity.LOGIN_CODE_FROM_SERVICE, logins.get(0).requestCode);
		shadowOf(activity).receiveResult(logins.get(0).intent, Activity.RESULT_CANCELED, null);
		AppHost.idle(100);
		assertEquals(2, pager(service).getCurrentItem());
	}

	@Test
	public void loggedInLoadsRenewalAtOnce() throws Exception {
		AppHost.install();
		SaveLoginInfo.saveLoginInfo(RuntimeEnvironment.getApplication(), "reader", "secret", SaveLoginInfo.LOGIN_ONLINE);
		XiangAnMainActivity activity = AppHost.startMain();
		Fragment service = tab(activity, 0);
		assertEquals(WebInterface.XA_XUJIE, loaded(page(service, 0)));
		assertTrue(logins(activity).isEmpty());
	}
}
