package com.gartetor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.superlibxiangan.WebInterface;
import com.gartetor.superlibxiangan.host.AppHost;
import com.gartetor.superlibxiangan.ui.ReaderServiceFragment;
import com.gartetor.superlibxiangan.ui.TabPages;
import com.gartetor.superlibxiangan.ui.XiangAnMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void signInNeedsNameAndPasswordThenSavesOnlineLogin() throws Exception {
		AppHost.install();
		XiangAnMainActivity main = AppHost.startMain();
		TabPages.tab(main, 0);
		IntentForResult started = TabPages.logins(main).get(0);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(started.intent)).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText("reader");
		form.getChildAt(3).performClick();
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals(SaveLoginInfo.UNLOGIN, SaveLoginInfo.getMode(login));

		((EditText) form.getChildAt(2)).setText("secret");
		form.getChildAt(3).performClick();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(SaveLoginInfo.LOGIN_ONLINE, SaveLoginInfo.getMode(login));
		assertEquals("reader", SaveLoginInfo.getUsername(login));
		assertEquals("secret", SaveLoginInfo.getPassword(login));

		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		AppHost.idle(100);
		assertEquals(WebInterface.XA_XUJIE, TabPages.loaded(TabPages.page(ReaderServiceFragment.getInstance(), 0)));
	}

	@Test
	public void backCancelsSignIn() throws Exception {
		AppHost.install();
		XiangAnMainActivity main = AppHost.startMain();
		TabPages.tab(main, 0);
		Intent intent = TabPages.logins(main).get(0).intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		login.onBackPressed();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		assertEquals(SaveLoginInfo.UNLOGIN, SaveLoginInfo.getMode(login));
	}
}
