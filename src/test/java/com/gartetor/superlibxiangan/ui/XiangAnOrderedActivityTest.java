/*
 * Robolectric tests for the activity that shows a user's subscribed apps in a grid. Before each
 * test a temporary folder gets a boundApps.json with eight rows under school id 12563 plus three
 * stub PNG covers, a local ContentServer serves it, and the saved school is set to 12563. open
 * builds the activity and waits for the grid to fill; titles, cover and tap read the cell titles,
 * a row's local cover file and the intent a tap starts. The tests cover which rows are listed,
 * when covers are fetched, clearing when the user changes, tap targets, edit-mode delete and the
 * add button.
 */
package com.gartetor.superlibxiangan.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.host.AppHost;
import com.gartetor.ui.MyAudios;
import com.gartetor.ui.WebAppCommonViewer;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.contentcenter.ContentCenterResourceActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class XiangAnOrderedActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ContentServer server;
	private Application app;
	private XiangAnOrderedActivity activity;
	private GridView grid;

	/**
	 * Builds one JSON row; id doubles as name and msg is a pause message only when available is 0.
	 * row("r5", 5, 0, 0, "") gives resourceType 5, useClientTool 0, available 0, that message and
	 * a cover URL ending in covers/.
	 */
	private static String row(String id, int type, int tool, int available, String cover) {
		return "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"resourceType\":" + type + ",\"useClientTool\":" + tool
				+ ",\"available\":" + available + ",\"msg\":\"" + (available == 0 ? "暂停服务" : "") + "\",\"url\":\"http://w.example/"
				+ id + "\",\"cover\":\"http://c.example/covers/" + cover + "\"}";
	}

	@Before
	public void serve() throws Exception {
		File data = tmp.newFolder();
		// Eight rows; the listing test expects six of them in input order, without r2 and
		// fixed_site_bookshelf.
		String apps = String.join(",", row("w10", 10, 1, 1, "1.png"), row("r2", 2, 0, 1, ""), row("w0", 0, 2, 1, "2.png"),
				row("fixed_site_bookshelf", 10, 1, 1, ""), row("fresh", 10, 1, 1, "3.png"),
				row("fixed_site_audio", 10, 1, 1, "3.png"), row("r5", 5, 0, 0, ""), row("off", 10, 1, 0, ""));
		Files.write(new File(data, "boundApps.json").toPath(), ("{\"12563\":[" + apps + "]}").getBytes("UTF-8"));
		new File(data, "covers").mkdir();
		for (String png : new String[] { "1.png", "2.png", "3.png" }) {
			Files.copy(new File("stubs/stubserver/data/covers/" + png).toPath(), new File(data, "covers/" + png).toPath());
		}
		server = AppHost.startServer(data);
		app = AppHost.install();
		// The school id matches the key in boundApps.json, so the list fetched is these rows.
		SaveLoginInfo.saveSchool(app, 12563, 350);
	}

	@After
	public void stop() {
		server.stop();
	}

	private ActivityController<XiangAnOrderedActivity> open() throws Exception {
		ActivityController<XiangAnOrderedActivity> controller = Robolectric.buildActivity(XiangAnOrderedActivity.class).setup();
		activity = controller.get();
		grid = (GridView) activity.findViewById(R.id.gv_ordered);
		// Waits up to 50 idle steps for the six cells the listing shows, and returns even if fewer
		// appear.
		for (int t = 0; t < 50 && grid.getChildCount() < 6; t++) {
			AppHost.idle(200);
		}
		return controller;
	}

	private List<String> titles() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			list.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvSubscriptionItemTitle)).getText().toString());
		}
		return list;
	}

	private static File cover(String id) {
		return new File(ResourcePathGenerator.getLocalSiteCoverPath(id));
	}

	private Intent tap(int position) {
		// Position is passed as both position and id; the result is null when the tap starts no
		// activity.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listsWebAppsAndFetchesOldCovers() throws Exception {
		File old = cover("w0");
		Files.write(old.toPath(), "old".getBytes());
		// A cover last modified 25 hours ago counts as old and is fetched again, while fresh's
		// recent file is kept as is.
		old.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
		Files.write(cover("fresh").toPath(), "fresh".getBytes());
		open();
		assertEquals(Arrays.asList("w10", "w0", "fresh", "fixed_site_audio", "r5", "off"), titles());
		AppHost.idle(1500);
		byte[] png1 = Files.readAllBytes(new File("stubs/stubserver/data/covers/1.png").toPath());
		assertArrayEquals(png1, Files.readAllBytes(cover("w10").toPath()));
		// The three-byte stub was replaced by a longer download.
		assertTrue(old.length() > 3);
		assertEquals("fresh", new String(Files.readAllBytes(cover("fresh").toPath())));
		// No cover file appears for fixed_site_audio even though its row has a cover URL.
		assertFalse(cover("fixed_site_audio").exists());
	}

	@Test
	public void gridIsEmptiedWhenAnotherUsersListStartsLoading() throws Exception {
		ActivityController<XiangAnOrderedActivity> controller = open();
		AppHost.idle(500);
		// Pausing, saving a login and resuming switches the user; straight after resume, before
		// the new list arrives, both adapter and grid must be empty.
		controller.pause();
		SaveLoginInfo.saveLoginInfo(app, "reader", "secret", SaveLoginInfo.LOGIN_ONLINE);
		controller.resume();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(0, grid.getCount());
	}

	@Test
	public void tapsEditModeAndAdd() throws Exception {
		open();
		// Expected screens for the first five cells in listed order: w10, w0, fresh,
		// fixed_site_audio and r5; the sixth cell, off, is unavailable and only shows its message.
		Class<?>[] screens = { WebAppViewerActivity.class, WebAppCommonViewer.class, WebAppViewerActivity.class,
				MyAudios.class, RssChannelContentActivity.class };
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i].getName(), tap(i).getComponent().getClassName());
		}
		assertNull(tap(5));
		assertEquals("暂停服务", ShadowToast.getTextOfLatestToast());

		// A local image for w10 that deleting its subscription must remove.
		File image = new File(ResourcePathGenerator.getLocalImagePathById("w10"));
		Files.write(image.toPath(), new byte[] { 1 });
		View done = activity.findViewById(R.id.vDone);
		// A long click enters edit mode and shows vDone; the delete button on the first cell then
		// removes w10, leaving w0 first.
		grid.getChildAt(0).performLongClick();
		assertEquals(View.VISIBLE, done.getVisibility());
		AppHost.idle(100);
		grid.getChildAt(0).findViewById(R.id.ibtnSubscriptionDelete).performClick();
		AppHost.idle(100);
		assertEquals("w0", titles().get(0));
		// Seven stored collections remain for school 12563 and the guest user.
		assertEquals(7, SqliteCollectionsDao.getInstance(app).getCollections(12563, "guest").size());
		assertEquals("deleteSubscription w10 type 10", ShadowLog.getLogsForTag("RssCloudService").get(0).msg);
		assertFalse(image.exists());
		// In edit mode back only leaves edit mode; the back at the end, outside edit mode,
		// finishes the activity.
		activity.onBackPressed();
		assertEquals(View.GONE, done.getVisibility());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.iv_add).performClick();
		assertEquals(ContentCenterResourceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// With no active network the add button shows a toast instead of opening the resource
		// screen.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.iv_add).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("网络连接不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
