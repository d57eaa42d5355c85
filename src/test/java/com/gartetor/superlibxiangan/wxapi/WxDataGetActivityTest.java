/*
 * Robolectric tests for the activity that turns a shared item link into the screen for that item.
 * share builds WxDataGetActivity with an extInfo extra made of a share URL plus a query and runs
 * it to resumed, and next pops the intent it started. The query's shareMediaType picks the target:
 * 1 and 4 an RSS item by id, 0 a book through a loading screen, 2 a journal, and 3 a store book
 * from a JSON parameter encoded once or twice. Type 5 or a JSON parameter that is not a book shows
 * a failure toast and finishes. The last test follows the entry activity forwarding its extInfo
 * unchanged.
 */
package com.gartetor.superlibxiangan.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.chaoxing.share.Constants;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.host.AppHost;
import com.gartetor.superlibxiangan.ui.XiangAnMainActivity;
import com.gartetor.ui.WeiXinLoadingActivity;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WxDataGetActivityTest {
	/**
	 * Base of every shared link; each test appends its own query.
	 */
	private static final String SHARE = "http://share.m.portal.example/item?";

	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	private static ActivityController<WxDataGetActivity> share(String query) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WxDataGetActivity.class);
		// setup runs create, start and resume, so any start the activity makes is already recorded
		// when this returns.
		return Robolectric.buildActivity(WxDataGetActivity.class, intent.putExtra("extInfo", SHARE + query)).setup();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void sharedItemsOpenTheirScreensAndComingBackGoesHome() throws Exception {
		ActivityController<WxDataGetActivity> rss = share("shareMediaType=1&id=r7");
		Intent intent = next(rss.get());
		assertEquals(Constants.WxAction.WxGoRssAction, intent.getAction());
		assertEquals("r7", intent.getStringExtra(WxDataGetActivity.RSS_UUID));
		// Stopping and restarting makes the activity start the main activity and finish, so coming
		// back lands on the home screen.
		rss.pause().stop().restart().start();
		assertEquals(XiangAnMainActivity.class.getName(), target(next(rss.get())));
		assertTrue(rss.get().isFinishing());
		assertEquals("r8", next(share("shareMediaType=4&id=r8").get()).getStringExtra("id"));

		intent = next(share("shareMediaType=0&d=d1&dxNumber=123&languageType=0").get());
		assertEquals(WeiXinLoadingActivity.class.getName(), target(intent));
		assertEquals("d1", intent.getCharSequenceExtra(BookDetailActivity.D).toString());
		assertEquals("123", intent.getCharSequenceExtra(BookDetailActivity.DX_NUMBER).toString());
		// languageType 0 gives LANGUAGE true and 1 gives false; each default passed to
		// getBooleanExtra is the opposite of the expected value, so a missing extra fails.
		assertTrue(intent.getBooleanExtra(BookDetailActivity.LANGUAGE, false));
		assertEquals(1, intent.getIntExtra("_key_WeiXinLoading_type", 0));
		intent = next(share("shareMediaType=0&d=d1&dxNumber=123&languageType=1").get());
		assertFalse(intent.getBooleanExtra(BookDetailActivity.LANGUAGE, true));

		intent = next(share("shareMediaType=2&d=j1&dxNumber=456&languageType=0").get());
		assertEquals(JournalDetailActivity.class.getName(), target(intent));
		assertEquals("j1", intent.getCharSequenceExtra(JournalDetailActivity.D).toString());
		assertEquals("456", intent.getCharSequenceExtra(JournalDetailActivity.DX_NUMBER).toString());
		assertEquals(3, intent.getIntExtra(JournalDetailActivity.KEY_FROM_WHERE, 0));

		String json = "{\"id\":\"b1\",\"title\":\"Java 编程\",\"author\":\"王\"}";
		String once = URLEncoder.encode(json, "utf-8");
		// The JSON is passed URL-encoded once and twice, and both must give the same BookInfo,
		// compared through toString.
		for (String encoded : new String[] { once, URLEncoder.encode(once, "utf-8") }) {
			intent = next(share("shareMediaType=3&json=" + encoded).get());
			assertEquals(OpdsBookDetailActivity.class.getName(), target(intent));
			assertEquals(2, intent.getIntExtra("type", 0));
			assertEquals(BookInfo.getObjectByJson(json).toString(), intent.getSerializableExtra("bookInfo").toString());
		}
	}

	@Test
	public void otherTypeOrNoBookToastsAndCloses() throws Exception {
		// Type 5 has no target, and the text "no book" is not JSON, so neither opens a screen.
		String[] queries = { "shareMediaType=5&id=r7", "shareMediaType=3&json=" + URLEncoder.encode("no book", "utf-8") };
		for (String query : queries) {
			// Resetting makes the latest toast the one from this run.
			ShadowToast.reset();
			WxDataGetActivity activity = share(query).get();
			assertNull(next(activity));
			assertEquals(activity.getString(R.string.loading_failed), ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void weChatEntryHandsTheExtInfoOn() throws Exception {
		String extInfo = SHARE + "shareMediaType=1&id=r7";
		Intent wx = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		// The entry activity reads the link from _wxappextendobject_extInfo, starts
		// WxDataGetActivity with it under extInfo and finishes.
		WXEntryActivity entry = Robolectric
				.buildActivity(WXEntryActivity.class, wx.putExtra("_wxappextendobject_extInfo", extInfo)).setup().get();
		Intent data = next(entry);
		assertEquals(WxDataGetActivity.class.getName(), target(data));
		assertEquals(extInfo, data.getStringExtra("extInfo"));
		assertTrue(entry.isFinishing());
		// Feeding the forwarded intent straight into WxDataGetActivity completes the chain: type 1
		// with id r7 opens the RSS item.
		WxDataGetActivity activity = Robolectric.buildActivity(WxDataGetActivity.class, data).setup().get();
		assertEquals("r7", next(activity).getStringExtra("id"));
	}
}
