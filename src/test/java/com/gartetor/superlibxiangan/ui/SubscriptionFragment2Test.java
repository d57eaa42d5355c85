/*
 * Exercises the subscription grid of the main activity's fourth tab against a stub server that
 * serves boundApps.json for school 12563. serve writes the rows, starts the server, installs the
 * app and saves the school, so it runs before start. start launches the app from the logo screen
 * and drains activities started at launch. It then opens the tab and polls until the grid has the
 * expected number of tiles. The tests cover tile order and stored rows, where each tile leads,
 * edit-mode deletion, order and school changes, and how a scan text on the launch intent is
 * handled.
 */
package com.gartetor.superlibxiangan.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.util.ConstantModule;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.superlibxiangan.LogoXiangAnActivity;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.host.AppHost;
import com.gartetor.superlibxiangan.widget.SelectBar4MenuOnMain;
import com.gartetor.superlibxiangan.widget.StaggeredGridView;
import com.gartetor.ui.BestBeatifulLibActivity;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.MyAudios;
import com.gartetor.ui.MyNewspapers;
import com.gartetor.ui.MyVideos;
import com.gartetor.ui.OpenCourseActivity;
import com.gartetor.ui.TittleVideoActivity;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.contentcenter.ContentCenterResourceActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.google.zxing.client.android.CaptureActivity2;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragment2Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ContentServer server;
	private Application app;
	/**
	 * Kept so a test can pause, stop or destroy the running main activity between starts.
	 */
	private ActivityController<XiangAnMainActivity> controller;
	private XiangAnMainActivity main;
	/**
	 * The SubscriptionFragment2 found by start; cleared at each start so a new activity's fragment
	 * is looked up again.
	 */
	private SubscriptionFragment2 grid;

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Builds one bound-app JSON object whose name equals its id, so tile titles are the ids. No
	 * escaping is done, so ids and URLs must not contain quotes.
	 */
	private static String row(String id, int type, int needLogin, String url) {
		return "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"resourceType\":" + type + ",\"needLogin\":" + needLogin
				+ ",\"url\":\"" + url + "\"}";
	}

	private void serve(String... rows) throws Exception {
		File data = tmp.newFolder();
		// The rows are stored under school 12563, the same id serve then saves.
		Files.write(new File(data, "boundApps.json").toPath(), ("{\"12563\":[" + String.join(",", rows) + "]}").getBytes("UTF-8"));
		server = AppHost.startServer(data);
		app = AppHost.install();
		SaveLoginInfo.saveSchool(app, 12563, 350);
	}

	/** Starts the app as the launcher does (with the given scan text on the main intent) and opens 数字资源. */
	private void start(String scan, int tiles) throws Exception {
		AppHost.install();
		grid = null;
		// The logo screen's started intent is the one the main activity is launched with, so the
		// main activity gets the same extras as from the launcher.
		Intent intent = shadowOf(Robolectric.setupActivity(LogoXiangAnActivity.class)).getNextStartedActivity();
		controller = Robolectric.buildActivity(XiangAnMainActivity.class, intent.putExtra("CaptureIsbn", scan)).setup();
		main = controller.get();
		AppHost.idle(300);
		// Drains anything started during launch. Activities that the scan text leads to are still
		// found by next() after start returns, so they are started later than this drain.
		while (next() != null) {
		}
		LinearLayout bar = ((SelectBar4MenuOnMain) main.findViewById(R.id.selectBar)).getContainer();
		// Picks the fourth LinearLayout child of the bar; the post-increment compares n before
		// raising it.
		for (int i = 0, n = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof LinearLayout && n++ == 3) {
				bar.getChildAt(i).performClick();
			}
		}
		// Polls for up to 50 × 200 ms, which is 10 s, until the fragment is found and the grid
		// shows at least the wanted number of tiles.
		for (int t = 0; t < 50 && (grid == null || gridView().getChildCount() < tiles); t++) {
			AppHost.idle(200);
			for (Fragment f : DataResourceFragment.getInstance().getChildFragmentManager().getFragments()) {
				if (f instanceof SubscriptionFragment2) {
					grid = (SubscriptionFragment2) f;
				}
			}
		}
	}

	private StaggeredGridView gridView() {
		return (StaggeredGridView) grid.getView().findViewById(R.id.dgvSubscription);
	}

	/**
	 * Titles in child order, which includes the trailing add tile.
	 */
	private List<String> titles() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < gridView().getChildCount(); i++) {
			list.add(((TextView) gridView().getChildAt(i).findViewById(R.id.tvSubscriptionItemTitle)).getText().toString());
		}
		return list;
	}

	/**
	 * Pops the next startActivityForResult record, or returns null when none is queued.
	 */
	private IntentForResult next() {
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/**
	 * Reads a field by reflection from the serializable webViewerParams extra, so a renamed field
	 * breaks these checks.
	 */
	private static Object param(Intent intent, String field) {
		return ReflectionHelpers.getField(intent.getSerializableExtra("webViewerParams"), field);
	}

	/**
	 * Three served rows give three tiles plus the add tile. With no login, the rows are stored for
	 * school 12563 under the user guest, in the served order.
	 */
	@Test
	public void boundAppsFillTheGridInOrder() throws Exception {
		serve(row("a1", 10, 0, "u1"), row("a2", 10, 1, "u2"), row("a3", 2, 0, "u3"));
		start(null, 4);
		assertEquals(Arrays.asList("a1", "a2", "a3", "添加"), titles());
		List<RssCollectionsInfo> rows = SqliteCollectionsDao.getInstance(app).getCollections(12563, "guest");
		assertEquals(3, rows.size());
		assertEquals("a2", rows.get(1).getSiteId());
	}

	@Test
	public void tapsOpenTheirScreens() throws Exception {
		// Each special site id from resources becomes one type-10 row; the four extra rows then
		// add types 0, 15 and 2 and a row that needs login. With the add tile, that makes the 19
		// tiles listed in screens.
		int[] ids = { R.string.site_id_scan, R.string.site_id_huodonggonggao, R.string.site_id_xiliejiangzuo,
				R.string.site_id_yijianxujie, R.string.site_id_zaixianzhanlan, R.string.site_id_my_bookshelf,
				R.string.site_id_my_newspaper, R.string.site_id_my_video, R.string.site_id_my_audio,
				R.string.site_id_open_course, R.string.site_id_tittle_video, R.string.site_id_scholarship,
				R.string.site_id_best_library, R.string.site_id_local_library_search };
		Class<?>[] screens = { CaptureActivity2.class, WebAppViewerActivity.class, WebAppViewerActivity.class,
				WebAppViewerActivity.class, WebAppViewerActivity.class, BookShelf.class, MyNewspapers.class, MyVideos.class,
				MyAudios.class, OpenCourseActivity.class, TittleVideoActivity.class, ResourceChannelActivity.class,
				BestBeatifulLibActivity.class, WebAppViewerActivity.class, WebAppViewerActivity.class,
				WebAppViewerActivity.class, RssChannelContentActivity.class, LoginActivity.class,
				ContentCenterResourceActivity.class };
		List<String> rows = new ArrayList<String>();
		for (int id : ids) {
			String uuid = RuntimeEnvironment.getApplication().getString(id);
			// The local library search row gets an empty URL, so its tile (index 13) shows the
			// failure toast while still opening WebAppViewerActivity.
			rows.add(row(uuid, 10, 0, id == R.string.site_id_local_library_search ? "" : "http://w.example/" + uuid));
		}
		rows.addAll(Arrays.asList(row("web0", 0, 0, "http://w.example/0"), row("web15", 15, 0, "http://w.example/15"),
				row("rss", 2, 0, "http://r.example/"), row("login", 10, 1, "http://w.example/l?a=1")));
		serve(rows.toArray(new String[0]));
		start(null, screens.length);
		assertEquals(screens.length, gridView().getChildCount());
		for (int i = 0; i < screens.length; i++) {
			gridView().getChildAt(i).performClick();
			AppHost.idle(100);
			IntentForResult started = next();
			Intent intent = started.intent;
			// The tile that needs login first starts LoginActivity with request code 992 and
			// nothing else. Only after an OK result does it open the web viewer. The URL gains a
			// ycapp parameter, joined with & because it already has a query.
			if (screens[i] == LoginActivity.class) {
				assertEquals(992, started.requestCode);
				assertNull(next());
				shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
				intent = next().intent;
				assertEquals("http://w.example/l?a=1&ycapp=mc.m.portal.example", param(intent, "url"));
			} else {
				assertEquals("item " + i, screens[i].getName(), intent.getComponent().getClassName());
			}
			// Index 0 is the scan tile: request code 991 and the default-ISBN flag.
			if (i == 0) {
				assertEquals(991, started.requestCode);
				assertTrue(intent.getBooleanExtra("use_defualt_isbn_activity", false));
			} else if (i <= 4) {
				assertEquals("com.gartetor.yichangshitu.WebAppViewerWithBarActivity", param(intent, "action"));
				assertEquals(i == 1 ? 101 : i == 2 ? 102 : 0, param(intent, "favoritesType"));
				assertEquals(1, param(intent, "showWebHomeBtn"));
			} else if (i == 13) {
				assertEquals("馆藏查询链接获取失败，请重新登录或联系客服人员", ShadowToast.getTextOfLatestToast());
			} else if (i == 14) {
				assertEquals("http://w.example/0", param(intent, "url"));
			} else if (i == 16) {
				Object channel = intent.getSerializableExtra("channelInfo");
				assertEquals("rss", ReflectionHelpers.getField(channel, "uuid"));
				assertEquals(2, (int) ReflectionHelpers.getField(channel, "addState"));
			}
		}
	}

	@Test
	public void editModeDeletesAndEnds() throws Exception {
		serve(row("a1", 10, 0, "u1"), row("a2", 10, 0, "u2"), row("a3", 2, 0, "u3"));
		start(null, 4);
		// The cover path comes from the site id; a file is written there so its removal can be
		// seen.
		File cover = new File(ResourcePathGenerator.getLocalImagePathById("a2"));
		Files.write(cover.toPath(), new byte[] { 1 });
		View bar = grid.getView().findViewById(R.id.rlStatusBar);
		gridView().getChildAt(0).performLongClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		gridView().getChildAt(1).findViewById(R.id.ibtnSubscriptionDelete).performClick();
		assertEquals(Arrays.asList("a1", "a3", "添加"), titles());
		assertEquals(2, SqliteCollectionsDao.getInstance(app).getCollections(12563, "guest").size());
		assertFalse(cover.exists());
		assertEquals("deleteSubscription a2 type 10", ShadowLog.getLogsForTag("RssCloudService").get(0).msg);
		// Reads the most recent broadcast, which is the one sent by the deletion.
		Intent removed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("action_br_remove_static_fragment", removed.getAction());
		assertEquals("subscription", removed.getStringExtra("tag"));

		grid.getView().findViewById(R.id.btnFinish).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, gridView().getChildAt(0).findViewById(R.id.ibtnSubscriptionDelete).getVisibility());
		gridView().getChildAt(0).performLongClick();
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, gridView().getChildAt(0).findViewById(R.id.ibtnSubscriptionDelete).getVisibility());
	}

	@Test
	public void orderIsSavedAndGuestRowsFollowTheSchool() throws Exception {
		serve(row("a1", 10, 0, "u1"), row("a2", 10, 0, "u2"), row("a3", 2, 0, "u3"));
		start(null, 4);
		SqliteCollectionsDao dao = SqliteCollectionsDao.getInstance(app);
		dao.updateOrder(Arrays.asList("a3", "a2", "a1"), 12563, "guest");
		// The old activity is torn down fully so the second start builds and searches a new one.
		controller.pause().stop().destroy();
		start(null, 4);
		assertEquals(Arrays.asList("a1", "a2", "a3", "添加"), titles());

		RssCollectionsInfo other = new RssCollectionsInfo();
		other.setSiteId("b9");
		other.setSiteName("b9");
		other.setSchoolId(999);
		other.setUsername("guest");
		dao.insertOrUpdate(other);
		controller.pause();
		SaveLoginInfo.saveSchool(app, 999, 350);
		controller.resume();
		// One second of idle lets the reload that resume triggers for the new school finish.
		AppHost.idle(1000);
		assertEquals(5, titles().size());
		assertTrue(titles().contains("b9"));
		assertEquals(4, dao.getCollections(999, "guest").size());
	}

	@Test
	public void scannedTextOfTheLaunchIntent() throws Exception {
		serve();
		start("BORROWMACHINE:42", 1);
		IntentForResult started = next();
		assertEquals(CaptureISBNLoading.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(993, started.requestCode);
		assertEquals("BORROWMACHINE:42", started.intent.getStringExtra("CaptureIsbn"));

		start("http://x.example/page", 1);
		started = next();
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals("http://x.example/page", started.intent.getDataString());

		start("no code", 1);
		assertNull(next());
		assertEquals(app.getString(R.string.scan_result_cannot_process), ShadowToast.getTextOfLatestToast());

		start("ISBN 978-7-111-21382-6", 1);
		started = next();
		assertEquals(992, started.requestCode);
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(CaptureISBNLoading.class.getName(), next().intent.getComponent().getClassName());

		// In showDialog, the negative button opens the bookshelf action with exactly
		// FLAG_ACTIVITY_CLEAR_TOP, and the positive button starts the scanner with code 991.
		grid.showDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle(0);
		started = next();
		assertEquals(ConstantModule.BookShelfAction, started.intent.getAction());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.intent.getFlags());
		grid.showDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		started = next();
		assertEquals(CaptureActivity2.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(991, started.requestCode);
	}
}
