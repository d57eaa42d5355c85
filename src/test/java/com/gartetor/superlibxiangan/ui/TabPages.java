/*
 * Static helpers that drive the main activity's tab UI in Robolectric tests and read back what it
 * shows. tab clicks a bottom-bar entry and returns the matching fragment; pager, page and select
 * reach that tab's ViewPager and its adapter items. url reads the URL a page was given in its
 * arguments, and loaded reads the last URL its WebView shadow loaded. titles and texts read
 * whichever indicator strip is visible, and logins drains the activity shadow's queue of
 * activities started for a result. Every helper taking a tab needs that tab's view to exist, so
 * tab or a started activity comes first.
 */
package com.gartetor.superlibxiangan.ui;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.document.WebViewerParams;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.host.AppHost;
import com.gartetor.superlibxiangan.widget.SelectBar4MenuOnMain;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The main screen's tabs as a user reaches them: bottom bar, title strip, pager pages. */
public final class TabPages {
	/**
	 * Intent action that logins keeps; started intents with any other action are drained from the
	 * queue but dropped.
	 */
	public static final String LOGIN = "com.gartetor.superlibxiangan.ui.XiangAnLoginActivity";

	private TabPages() {
	}

	/** Taps bottom tab i (0 读者服务, 1 读者活动, 2 home, 3 数字资源, 4 关于翔图) and returns its fragment. */
	public static Fragment tab(XiangAnMainActivity activity, int i) throws Exception {
		// Children that are not LinearLayout are skipped, so i counts tab entries rather than raw
		// container children.
		LinearLayout bar = ((SelectBar4MenuOnMain) activity.findViewById(R.id.selectBar)).getContainer();
		List<View> tabs = new ArrayList<View>();
		for (int c = 0; c < bar.getChildCount(); c++) {
			if (bar.getChildAt(c) instanceof LinearLayout) {
				tabs.add(bar.getChildAt(c));
			}
		}
		// An i outside the found tabs throws IndexOutOfBoundsException here, before any click
		// happens.
		tabs.get(i).performClick();
		AppHost.idle(200);
		// The fragment comes from each class's getInstance in bottom-bar order, not from the view
		// tree, so the result matches the click only while that order holds; i = 4 returns
		// AboutXiangTuFragment.
		return new Fragment[] { ReaderServiceFragment.getInstance(), ReaderActionFragment.getInstance(),
				XiangAnMainFragment.getInstance(), DataResourceFragment.getInstance(), AboutXiangTuFragment.getInstance() }[i];
	}

	/**
	 * getView() is null until the fragment's view is created, so calling this earlier throws
	 * NullPointerException.
	 */
	public static ViewPager pager(Fragment tab) {
		return (ViewPager) tab.getView().findViewById(R.id.vpMessage);
	}

	/**
	 * The cast requires the tab's pager to use a FragmentStatePagerAdapter; the item is read
	 * through its getItem(i).
	 */
	public static Fragment page(Fragment tab, int i) {
		return ((FragmentStatePagerAdapter) pager(tab).getAdapter()).getItem(i);
	}

	/** Selects page i the way a swipe does and returns it once shown. */
	public static Fragment select(Fragment tab, int i) throws Exception {
		// setCurrentItem is the call a swipe ends in; the idle lets the page switch run before the
		// page is read.
		pager(tab).setCurrentItem(i);
		AppHost.idle(100);
		return page(tab, i);
	}

	/**
	 * The page's arguments must hold a WebViewerParams under webViewerParams; this is the URL it
	 * was told to show, while loaded reports what its WebView actually loaded.
	 */
	public static String url(Fragment page) {
		return ((WebViewerParams) page.getArguments().getSerializable("webViewerParams")).getUrl();
	}

	/**
	 * Depth-first search: the view itself if it is a WebView, else the first WebView in child
	 * order, else null.
	 */
	public static WebView web(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// Putting the instanceof test in the loop condition stops the search at leaf views without
		// casting them.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = web(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The URL the page's WebView loaded. */
	public static String loaded(Fragment page) {
		// Robolectric's WebView shadow records loadUrl calls, so this reads the URL given to the
		// first WebView under the page's view.
		return shadowOf(web(page.getView())).getLastLoadedUrl();
	}

	/** The titles of the strip that is shown. */
	public static List<TextView> titles(Fragment tab) {
		// When the scrolling hsvIndicator is visible the titles are read from llIndication,
		// otherwise from the fixed llIndication2, so callers always get the strip the user sees.
		View hsv = tab.getView().findViewById(R.id.hsvIndicator);
		ViewGroup strip = (ViewGroup) tab.getView().findViewById(
				hsv.getVisibility() == View.VISIBLE ? R.id.llIndication : R.id.llIndication2);
		List<TextView> titles = new ArrayList<TextView>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			// A strip child without a tvIndicator adds null, since findViewById returns null when
			// nothing matches.
			titles.add((TextView) strip.getChildAt(i).findViewById(R.id.tvIndicator));
		}
		return titles;
	}

	public static List<String> texts(Fragment tab) {
		List<String> texts = new ArrayList<String>();
		for (TextView title : titles(tab)) {
			texts.add(title.getText().toString());
		}
		return texts;
	}

	/** The login screens started for a result since the last call. */
	public static List<IntentForResult> logins(XiangAnMainActivity activity) {
		List<IntentForResult> logins = new ArrayList<IntentForResult>();
		IntentForResult started;
		// Reading an entry removes it from the shadow's queue, so this loop empties it and a later
		// call sees only starts made after this one.
		while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			if (LOGIN.equals(started.intent.getAction())) {
				logins.add(started);
			}
		}
		return logins;
	}
}
