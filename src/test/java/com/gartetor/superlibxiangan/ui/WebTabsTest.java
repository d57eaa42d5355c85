/*
 * Robolectric tests for the web-backed tabs of the main screen, driven through TabPages. The about
 * tab (index 4) and the activities tab (index 1) are checked for their title lists, the URL each
 * pager page loads, the highlight colour of the selected title, and which indicator strip is in
 * use: the fixed llIndication2 with equal-width titles on a wide screen, the scrolling
 * hsvIndicator otherwise. The last test checks that back first steps back in a page's WebView
 * history and then finishes the activity. Each test installs AppHost and starts the main activity
 * itself.
 */
package com.gartetor.superlibxiangan.ui;

import static com.gartetor.superlibxiangan.ui.TabPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.WebInterface;
import com.gartetor.superlibxiangan.host.AppHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTabsTest {

	@Test
	@Config(qualifiers = "w800dp-h480dp")
	public void aboutTabPairsTitlesWithPagesAndSharesWidthWhenTitlesFit() throws Exception {
		AppHost.install();
		XiangAnMainActivity activity = AppHost.startMain();
		Fragment about = tab(activity, 4);
		assertEquals(Arrays.asList("翔图简介", "翔图新闻", "翔图公告", "入馆须知", "办证指南", "宗祠文化", "古籍保护", "地图导航", "联系我们"),
				texts(about));
		String[] urls = { WebInterface.XA_INTRODUCTION, WebInterface.XA_NEWS, WebInterface.XA_GG, WebInterface.XA_XUZHI,
				WebInterface.XA_BZINDICATOR, WebInterface.XA_ZXCULTURE, WebInterface.XA_OLDSPROTECTED, WebInterface.XA_MAP,
				WebInterface.XA_CONTACTUS };
		List<TextView> titles = titles(about);
		// Walking from the last title to the first makes every click change page, including index
		// 0, which is already current when the tab first shows.
		for (int i = urls.length - 1; i >= 0; i--) {
			((View) titles.get(i).getParent()).performClick();
			AppHost.idle(100);
			assertEquals(i, pager(about).getCurrentItem());
			assertEquals(urls[i], loaded(page(about, i)));
			// Every title is checked after each click, so a highlight left on the previously
			// selected title also fails.
			for (int t = 0; t < titles.size(); t++) {
				assertEquals(t == i ? Color.parseColor("#B71C1C") : Color.WHITE, titles.get(t).getCurrentTextColor());
			}
		}
		assertEquals(View.VISIBLE, about.getView().findViewById(R.id.llIndication2).getVisibility());
		assertEquals(View.GONE, about.getView().findViewById(R.id.hsvIndicator).getVisibility());
		// Widths are compared only after all clicks, on the strip that stayed visible throughout.
		assertEqualWidths(titles);
	}

	@Test
	public void aboutStripScrollsWhenTitlesDoNotFit() throws Exception {
		AppHost.install();
		Fragment about = tab(AppHost.startMain(), 4);
		View strip = about.getView().findViewById(R.id.hsvIndicator);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(View.GONE, about.getView().findViewById(R.id.llIndication2).getVisibility());
		((View) titles(about).get(8).getParent()).performClick();
		// The longer idle gives the strip time to scroll toward the ninth title; a positive
		// scrollX shows it moved right to bring that title into view.
		AppHost.idle(1000);
		assertEquals(8, pager(about).getCurrentItem());
		assertTrue(strip.getScrollX() > 0);
	}

	@Test
	public void activitiesTabLoadsItsFourPagesUnderEqualTitles() throws Exception {
		AppHost.install();
		Fragment action = tab(AppHost.startMain(), 1);
		assertEquals(Arrays.asList("活动简讯", "品牌活动", "活动报名", "活动剪影"), texts(action));
		String[] urls = { WebInterface.XA_HDJIANXUN, WebInterface.XA_HDPINPAI, WebInterface.XA_HDBAOMING,
				WebInterface.XA_HDJIANYING };
		// select sets each page as a swipe would, and loaded reads what that page's WebView was
		// given, in title order.
		for (int i = 0; i < urls.length; i++) {
			assertEquals(urls[i], loaded(select(action, i)));
		}
		assertEquals(View.VISIBLE, action.getView().findViewById(R.id.llIndication2).getVisibility());
		assertEqualWidths(titles(action));
	}

	@Test
	public void backGoesBackInThePageThenLeaves() throws Exception {
		AppHost.install();
		XiangAnMainActivity activity = AppHost.startMain();
		// Third page (index 2) of the activities tab; the two pushed entries let the shadow report
		// that it can go back exactly once.
		WebView web = web(select(tab(activity, 1), 2).getView());
		shadowOf(web).pushEntryToHistory(WebInterface.XA_HDBAOMING);
		shadowOf(web).pushEntryToHistory("http://203.0.113.20:8080/activity/info/activity/1");
		activity.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// The count stays at 1: with no earlier entry left, back is not passed to the WebView and
		// the activity finishes instead.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Compares the widths of the titles' parent views: all must be positive and differ by at most
	 * 1 px, which allows for rounding when the strip's width is split; the failure message shows
	 * min..max.
	 */
	private static void assertEqualWidths(List<TextView> titles) {
		int min = Integer.MAX_VALUE, max = 0;
		for (TextView title : titles) {
			int width = ((View) title.getParent()).getWidth();
			min = Math.min(min, width);
			max = Math.max(max, width);
		}
		assertTrue(min + ".." + max, min > 0 && max - min <= 1);
	}
}
