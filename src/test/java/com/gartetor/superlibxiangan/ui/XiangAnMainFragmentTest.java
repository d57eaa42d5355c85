/*
 * Robolectric tests for the home fragment's carousel and shortcut links. setUp copies three stub
 * PNG covers into a temporary folder, adds a fourth image and a non-image reply, starts a local
 * ContentServer over that folder and keeps the active network so online can toggle it. items
 * writes the lunbo.json list the carousel fetches, start relaunches the main activity and waits
 * until the pager reaches a page count, and assertDots checks the dot indicator. The tests cover
 * which items are kept, cover caching, auto-advance, the offline fallback to the cached list,
 * error toasts and the intents started by taps.
 */
package com.gartetor.superlibxiangan.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chaoxing.util.ConstantModule;
import com.gartetor.ApplicationConfig;
import com.gartetor.document.WebViewerParams;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.WebInterface;
import com.gartetor.superlibxiangan.host.AppHost;
import com.gartetor.superlibxiangan.widget.PagerOnMainIndicator;
import com.gartetor.ui.WebAppViewerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class XiangAnMainFragmentTest {
	/**
	 * URLs under this base are answered from the covers folder of the temporary root, which the
	 * swaps of XA_LUNBO in the offline test rely on.
	 */
	private static final String COVER = "http://appcx.portal.example/covers/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private ContentServer server;
	/**
	 * Active NetworkInfo captured in setUp, before any toggling; online(true) restores it.
	 */
	private NetworkInfo network;
	private XiangAnMainActivity activity;
	private ViewPager pager;
	/**
	 * Container of dot images; its parent view is the part shown or hidden.
	 */
	private LinearLayout dots;

	@Before
	public void setUp() throws Exception {
		File covers = tmp.newFolder("covers");
		for (String n : new String[] { "1", "2", "3" }) {
			Files.copy(new File("stubs/stubserver/data/covers/" + n + ".png").toPath(), new File(covers, n + ".png").toPath());
		}
		// 4.png gives a fourth covered item that the carousel has to leave out; bad.txt is an HTML
		// body that cannot be parsed as a list reply.
		Files.copy(new File(covers, "1.png").toPath(), new File(covers, "4.png").toPath());
		Files.write(new File(covers, "bad.txt").toPath(), "<html>busy</html>".getBytes("UTF-8"));
		server = AppHost.startServer(tmp.getRoot());
		app = AppHost.install();
		network = connectivity().getActiveNetworkInfo();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * A null active network makes the app see no connection.
	 */
	private void online(boolean on) {
		shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
	}

	/**
	 * Takes id, cover pairs; an odd count throws on the missing cover. items("a", X, "b", "")
	 * writes two objects with ids a and b, titles made of a fixed prefix plus the id, and covers X
	 * and empty.
	 */
	private void items(String... idCover) throws Exception {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < idCover.length; i += 2) {
			json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(idCover[i]).append("\",\"title\":\"标题 ")
					.append(idCover[i]).append("\",\"cover\":\"").append(idCover[i + 1]).append("\"}");
		}
		Files.write(new File(tmp.getRoot(), "lunbo.json").toPath(), json.append("]").toString().getBytes("UTF-8"));
	}

	/**
	 * Counting toasts first makes a wait for 0 pages end on a toast from this start rather than an
	 * earlier one.
	 */
	private void start(int pages) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		AppHost.install();
		activity = AppHost.startMain();
		pager = (ViewPager) activity.findViewById(R.id.viewpager);
		dots = ((PagerOnMainIndicator) activity.findViewById(R.id.pagerIndicator)).getContainer();
		// Up to 100 idle steps: until the adapter has at least pages items, or, for start(0),
		// where the count test can never hold, until a new toast appears.
		for (int i = 0; i < 100 && (pager.getAdapter().getCount() < pages
				|| pages == 0 && ShadowToast.shownToastCount() == toasts); i++) {
			AppHost.idle(100);
		}
		AppHost.idle(200);
		// The final idle and the exact check also catch pages added after the wait ended.
		assertEquals(pages, pager.getAdapter().getCount());
	}

	/**
	 * assertDots(3, 1) expects a visible parent, three images, dot 1 from point1 and dots 0 and 2
	 * from point2; each drawable is identified by the resource id its shadow recorded at creation.
	 */
	private void assertDots(int count, int selected) {
		assertEquals(count > 1 ? View.VISIBLE : View.GONE, ((View) dots.getParent()).getVisibility());
		assertEquals(count, dots.getChildCount());
		for (int i = 0; i < count; i++) {
			int id = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			assertEquals("dot " + i, i == selected ? R.drawable.point1 : R.drawable.point2, id);
		}
	}

	@Test
	public void onlineCarouselKeepsThreeCoveredItemsSavesCoversAndAdvances() throws Exception {
		// Five items: b has no cover, and of the four covered ones only the first three in order,
		// a, c and d, are expected as pages, so e is dropped.
		items("a", COVER + "1.png", "b", "", "c", COVER + "2.png", "d", COVER + "3.png", "e", COVER + "4.png");
		String[] kept = { COVER + "1.png", COVER + "2.png", COVER + "3.png" };
		// Deleting any local copies first makes the later checks prove the covers were downloaded
		// during this start.
		for (String url : kept) {
			new File(ResourcePathGenerator.getLocalIconPathByUrlMd5(url)).delete();
		}
		start(3);
		assertDots(3, 0);
		for (String url : kept) {
			File file = new File(ResourcePathGenerator.getLocalIconPathByUrlMd5(url));
			byte[] head = new byte[4];
			FileInputStream in = new FileInputStream(file);
			in.read(head);
			in.close();
			// A PNG file starts with byte 0x89 followed by the ASCII letters PNG; this and a
			// successful decode show whole images were stored at the path keyed by each URL's MD5.
			assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head);
			assertNotNull(BitmapFactory.decodeFile(file.getPath()));
		}
		// The cached list keeps all five entries under channel.items, including the two the pager
		// does not show.
		JSONObject cached = new JSONObject(app.getSharedPreferences("lunbo", 0).getString("lunboStr", "{}"));
		assertEquals(5, cached.getJSONObject("channel").getJSONArray("items").length());

		// Each 4500 ms of main-looper time advances one page, 0 to 1, 1 to 2, then wraps from 2
		// back to 0, with the dots following.
		for (int expected : new int[] { 1, 2, 0 }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
			assertEquals(expected, pager.getCurrentItem());
			assertDots(3, expected);
		}
	}

	@Test
	public void offlineCarouselShowsTheCacheOrTellsWhyNot() throws Exception {
		items("a", COVER + "1.png");
		// This online start stores a one-item list in the cache.
		start(1);
		assertDots(1, 0);
		// The server now offers three covered items, but the offline start still shows one page,
		// so the cached list is used when there is no network.
		items("a", COVER + "1.png", "c", COVER + "2.png", "d", COVER + "3.png");
		online(false);
		start(1);
		assertDots(1, 0);

		// With the cache cleared and no network there are no pages and a no-data toast.
		app.getSharedPreferences("lunbo", 0).edit().clear().commit();
		start(0);
		assertEquals("未获取到数据", ShadowToast.getTextOfLatestToast());
		assertDots(0, 0);

		online(true);
		Files.write(new File(tmp.getRoot(), "covers/nochannel.json").toPath(), "{}".getBytes("UTF-8"));
		String url = WebInterface.XA_LUNBO;
		// Two failing online replies: bad.txt is not JSON and nochannel.json is an empty JSON
		// object; both must give the fetch-failure toast and no dots.
		for (String reply : new String[] { "bad.txt", "nochannel.json" }) {
			WebInterface.XA_LUNBO = COVER + reply;
			// XA_LUNBO is a static shared by the whole app, so finally restores it even if start
			// fails, keeping later tests on the right URL.
			try {
				start(0);
			} finally {
				WebInterface.XA_LUNBO = url;
			}
			assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
			assertDots(0, 0);
		}
	}

	/**
	 * Pops the next started intent, requires it to target WebAppViewerActivity and returns its
	 * WebViewerParams extra.
	 */
	private WebViewerParams nextWebPage(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(WebAppViewerActivity.class.getName(), intent.getComponent().getClassName());
		return (WebViewerParams) intent.getSerializableExtra("webViewerParams");
	}

	@Test
	public void carouselTapOpensItsPageOnlyWithNetwork() throws Exception {
		// Item b has no cover, so the only page is lb7, whose tap URL is XA_LUNBOXIANGQING
		// formatted with its id and title.
		items("b", "", "lb7", COVER + "2.png");
		start(1);
		View image = pager.getChildAt(0).findViewById(R.id.ivPager);
		image.performClick();
		assertEquals(String.format(WebInterface.XA_LUNBOXIANGQING, "lb7", "标题 lb7"), nextWebPage(activity).getUrl());
		online(false);
		image.performClick();
		assertEquals("请检查您的网络连接", ShadowToast.getTextOfLatestToast());
		// Offline, the tap only shows a toast and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void homeLinksOpenTheirPages() throws Exception {
		items("a", COVER + "1.png");
		start(1);
		View gc = activity.findViewById(R.id.ll_gc);
		// Each click on the holdings link first starts the login action for a result with
		// LOGIN_CODE and nothing else; the cancelled result opens no page, and only the OK result
		// leads to the single OPAC page read after the loop.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			gc.performClick();
			ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(XiangAnMainActivity.LOGIN_CODE, login.requestCode);
			assertEquals(ApplicationConfig.LoginAction, login.intent.getAction());
			// Robolectric records a start for a result in both queues, so the same login intent is
			// drained from the plain queue as well.
			assertEquals(login.intent, shadowOf(activity).getNextStartedActivity());
			assertNull(shadowOf(activity).getNextStartedActivity());
			shadowOf(activity).receiveResult(login.intent, result, null);
		}
		WebViewerParams gcPage = nextWebPage(activity);
		assertEquals(WebInterface.OPACURL + " 馆藏查询", gcPage.getUrl() + " " + gcPage.getTitle());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With login info saved, the same link opens the OPAC page directly, with no login step.
		SaveLoginInfo.saveLoginInfo(app, "reader", "secret", SaveLoginInfo.LOGIN_ONLINE);
		gc.performClick();
		assertEquals(WebInterface.OPACURL, nextWebPage(activity).getUrl());

		// Parallel arrays: each link id and its expected URL and title joined by one space.
		int[] ids = { R.id.tv_gonggao, R.id.tv_jianxun, R.id.tv_wangzhan, R.id.tv_weixin, R.id.tv_wenhua, R.id.tv_tuijian };
		String[] pages = { WebInterface.XA_GONGGAO + " 翔图公告", WebInterface.XA_JIANXUN + " 翔图简讯",
				WebInterface.XA_WEBSITE + " 翔图网站", WebInterface.XA_WEIXIN + " 翔图微信", WebInterface.XA_WENHUA + " 翔安文化",
				WebInterface.XA_RECOMAND + " 好书推荐" };
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			WebViewerParams page = nextWebPage(activity);
			assertEquals(pages[i], page.getUrl() + " " + page.getTitle());
		}
		activity.findViewById(R.id.tv_shujia).performClick();
		Intent shelf = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConstantModule.BookShelfAction, shelf.getAction());
		// The shelf opens by action with FLAG_ACTIVITY_CLEAR_TOP set, and resolveActivity requires
		// some registered activity to handle that action.
		assertTrue((shelf.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertNotNull(app.getPackageManager().resolveActivity(shelf, 0));
		activity.findViewById(R.id.tv_library).performClick();
		assertEquals(PersonalCenterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
