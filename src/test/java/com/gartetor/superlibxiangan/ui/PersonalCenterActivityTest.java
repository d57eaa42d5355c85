/*
 * Drives the personal-centre screen under Robolectric against a local stub content server. The
 * tests cover the header for logged-out and logged-in users, the order in which avatar sources are
 * tried, and the settings grid's layout, badges and cache size. They also cover where each grid
 * item leads, cache clearing through ClearCacheService, and the brightness slider. Every test
 * reaches PersonalCenterActivity the way the app does, through open(), which clicks the library
 * entry on the main activity and builds the screen from the intent that click started. setUp gives
 * each test a fresh served folder and an empty ConstantModule.homeFolder, and tearDown stops the
 * server.
 */
package com.gartetor.superlibxiangan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chaoxing.util.ConstantModule;
import com.gartetor.ApplicationConfig;
import com.gartetor.messagecenter.MessageCenterActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.host.AppHost;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.settings.*;
import com.gartetor.weibo.WeiboManagerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

/**
 * Native graphics make Bitmap compression and decoding yield real pixel sizes, which the avatar
 * width checks depend on; the fixed 360x640dp xhdpi screen keeps the settings-grid height
 * arithmetic repeatable.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PersonalCenterActivityTest {
	/**
	 * Prefix for avatar URLs; the tests point at m.png, the one file setUp places in the covers
	 * folder handed to the stub server.
	 */
	private static final String COVERS = "http://mc.m.portal.example/covers/";
	/**
	 * JUnit creates a new temporary folder before each test and deletes it afterwards, so served
	 * files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Started in setUp and stopped in tearDown, so each test gets its own server.
	 */
	private ContentServer server;
	/**
	 * The application returned by AppHost.install, used for shared preferences and for
	 * SaveLoginInfo calls.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		File covers = tmp.newFolder("data", "covers");
		Files.copy(new File("stubs/stubserver/data/covers/1.png").toPath(), new File(covers, "m.png").toPath());
		// The server is given the data folder, which holds covers, rather than the covers folder
		// itself.
		server = AppHost.startServer(covers.getParentFile());
		app = AppHost.install();
		// Emptied after install so cache files and saved avatars from an earlier test cannot
		// change cache sizes, avatar choice or cleaning results.
		delete(ConstantModule.homeFolder);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Depth-first: children are removed before their folder, because File.delete fails on a
	 * non-empty directory. listFiles returns null for a plain file or a missing path, so the loop
	 * is skipped and only the final delete runs. A failed delete is ignored, so a missing home
	 * folder is not an error.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/**
	 * The order matters: the main activity must be running before its library entry can be
	 * clicked, and the intent that click started is what PersonalCenterActivity is built with, so
	 * it receives the same extras as in the app. setup runs create, start and resume. The 300 ms
	 * idle lets posted work and background loads settle before assertions. The controller is
	 * returned so tests can pause and resume the screen.
	 */
	private ActivityController<PersonalCenterActivity> open() throws Exception {
		XiangAnMainActivity main = AppHost.startMain();
		main.findViewById(R.id.tv_library).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<PersonalCenterActivity> c = Robolectric.buildActivity(PersonalCenterActivity.class, intent);
		c.setup();
		AppHost.idle(300);
		return c;
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; callers must commit the returned editor for the values to be
	 * seen.
	 */
	private SharedPreferences.Editor loginPrefs() {
		return app.getSharedPreferences("login_info", 0).edit();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next started intent, so each call consumes one. It returns null when nothing was
	 * started, the action for an implicit intent such as the login action, and otherwise the
	 * target class name.
	 */
	private static String started(PersonalCenterActivity pc) {
		Intent intent = shadowOf(pc).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	/**
	 * Tells which avatar source was shown by its pixel width (20 for the mini file, 10 for the
	 * full file, 64 for the download in these tests). It assumes the drawable is a BitmapDrawable.
	 */
	private static int avatarWidth(PersonalCenterActivity pc) {
		ImageView avatar = pc.findViewById(R.id.civAvatar);
		return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Writes a blank square ARGB_8888 PNG of the given side, creating parent folders first, so the
	 * avatar's width identifies the file it came from.
	 */
	private static void png(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Passes the position as the item id too; getChildAt only sees laid-out children, so the
	 * position must be on screen.
	 */
	private static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/**
	 * Logged out, the avatar first leads to the school list, and picking the first school stores
	 * the school and area ids from resources and starts the login action. Once that school is
	 * saved, the avatar opens login directly. With school 999 saved instead, it leads back to the
	 * school list.
	 */
	@Test
	public void loggedOutHeaderOpensSchoolSelectionThenLogin() throws Exception {
		PersonalCenterActivity pc = open().get();
		View top = pc.findViewById(R.id.top);
		assertEquals(View.VISIBLE, pc.findViewById(R.id.tvUnlogin).getVisibility());
		assertEquals("请登录账号", text(top, R.id.tvUnlogin));
		assertEquals("", text(top, R.id.tvName) + text(top, R.id.tvNo));
		ImageView avatar = pc.findViewById(R.id.civAvatar);
		assertEquals(R.drawable.icon_user_head_portrait, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		avatar.performClick();
		Intent pick = shadowOf(pc).getNextStartedActivity();
		assertEquals(SchoolDistrictActivity.class.getName(), pick.getComponent().getClassName());
		SchoolDistrictActivity schools = Robolectric.buildActivity(SchoolDistrictActivity.class, pick).setup().get();
		// The list is reached by position, as the second child of the content root's first child,
		// so a change to the school screen's layout breaks this lookup.
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) schools.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(1);
		assertEquals(pc.getString(R.string.schoole_name), list.getAdapter().getItem(0));
		// A null view works here because the selection is driven by the position.
		list.performItemClick(null, 0, 0);
		assertEquals(Integer.parseInt(pc.getString(R.string.school_id)), SaveLoginInfo.getSchoolId(app));
		assertEquals(Integer.parseInt(pc.getString(R.string.area_id)), SaveLoginInfo.getAreaId(app));
		assertEquals(ApplicationConfig.LoginAction, shadowOf(schools).getNextStartedActivity().getAction());

		avatar.performClick();
		assertEquals(ApplicationConfig.LoginAction, started(pc));
		SaveLoginInfo.saveSchool(app, 999, 1);
		avatar.performClick();
		assertEquals(SchoolDistrictActivity.class.getName(), started(pc));
	}

	/**
	 * The mini avatar URL points at m.png, and the full URL at none.png, which has no file in the
	 * served folder. The 64-pixel avatar shown and saved must therefore come from the mini URL.
	 * Both name and number show the user name, and the avatar then opens LoginInfoActivity.
	 */
	@Test
	public void loggedInHeaderShowsAccountAndSavesDownloadedAvatar() throws Exception {
		SaveLoginInfo.saveLoginInfo(app, "reader1", "pw", SaveLoginInfo.LOGIN_ONLINE);
		loginPrefs().putString("miniAvatarUrl", COVERS + "m.png").putString("avatarUrl", COVERS + "none.png").commit();
		PersonalCenterActivity pc = open().get();
		View top = pc.findViewById(R.id.top);
		File mini = new File(SaveLoginInfo.getMiniAvatarPathUTF8Encode(app));
		// Polls for up to 40 × 100 ms, which is 4 s, for the download to be written to the mini
		// avatar path.
		for (int i = 0; i < 40 && !mini.exists(); i++) {
			AppHost.idle(100);
		}
		assertEquals(View.GONE, pc.findViewById(R.id.tvUnlogin).getVisibility());
		assertEquals("reader1", text(top, R.id.tvName));
		assertEquals("reader1", text(top, R.id.tvNo));
		assertEquals(64, avatarWidth(pc));
		assertEquals(64, BitmapFactory.decodeFile(mini.getPath()).getWidth());
		pc.findViewById(R.id.civAvatar).performClick();
		assertEquals(LoginInfoActivity.class.getName(), started(pc));
	}

	/**
	 * Avatar sources are tried in this order: the 20-pixel mini file, then the 10-pixel full file
	 * once the mini file is gone, then a download once both are gone. The mini URL is a single
	 * blank, so the 64-pixel download comes from avatarUrl and is saved at the mini path.
	 */
	@Test
	public void avatarTakesMiniFileThenFullFileThenUrl() throws Exception {
		SaveLoginInfo.saveLoginInfo(app, "reader1", "pw", SaveLoginInfo.LOGIN_ONLINE);
		File mini = new File(SaveLoginInfo.getMiniAvatarPathUTF8Encode(app));
		png(mini, 20);
		png(new File(SaveLoginInfo.getAvatarPathUTF8Encode(app)), 10);
		loginPrefs().putString("miniAvatarUrl", " ").putString("avatarUrl", COVERS + "m.png").commit();
		ActivityController<PersonalCenterActivity> c = open();
		assertEquals(20, avatarWidth(c.get()));
		mini.delete();
		// Pausing and resuming is what makes the screen look for the avatar again after a file is
		// deleted.
		c.pause().resume();
		assertEquals(10, avatarWidth(c.get()));
		new File(SaveLoginInfo.getAvatarPathUTF8Encode(app)).delete();
		c.pause().resume();
		for (int i = 0; i < 40 && !mini.exists(); i++) {
			AppHost.idle(100);
		}
		assertEquals(64, avatarWidth(c.get()));
		assertEquals(64, BitmapFactory.decodeFile(mini.getPath()).getWidth());
	}

	/**
	 * With 150 unread messages, the message-centre badge shows 99. A feedback count of 0 hides
	 * that badge, and a 2048-byte cache file is reported as (2.00KB).
	 */
	@Test
	public void settingsGridShowsItemsBadgesAndCacheSize() throws Exception {
		loginPrefs().putInt("messageCenterUnReadCount", 150).putInt("feedbackUnReadCount", 0).commit();
		File cache = new File(ConstantModule.homeFolder, "cache/page.bin");
		cache.getParentFile().mkdirs();
		Files.write(cache.toPath(), new byte[2048]);
		PersonalCenterActivity pc = open().get();
		GridView grid = pc.findViewById(R.id.gvSettings);
		String[] items = pc.getResources().getStringArray(R.array.settings_list);
		// Expected icon resources, in the order of R.array.settings_list.
		int[] icons = { R.drawable.settings_favourites, R.drawable.settings_scan_history,
				R.drawable.settings_account_bind, R.drawable.ic_settings_my_reservation, R.drawable.settings_feedback,
				R.drawable.settings_offline_download, R.drawable.settings_offline_download_setup,
				R.drawable.settings_clean_cache, R.drawable.settings_message_center, R.drawable.settings_about };
		assertEquals(3, grid.getNumColumns());
		assertEquals(items.length, grid.getChildCount());
		for (int i = 0; i < items.length; i++) {
			View item = grid.getChildAt(i);
			assertEquals(items[i], text(item, R.id.tvTitle));
			ImageView icon = item.findViewById(R.id.ivIcon);
			assertEquals(items[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// Rounded-up row count: 10 items give (10 + 2) / 3 = 4 rows, so the grid should be 4 item
		// heights plus 3 spacings tall. Each row is allowed one pixel of rounding.
		int rows = (items.length + 2) / 3;
		int filled = rows * grid.getChildAt(0).getHeight() + (rows - 1) * grid.getVerticalSpacing();
		assertTrue(filled + " of " + grid.getHeight(), Math.abs(grid.getHeight() - filled) < rows);
		int last = grid.getChildAt(items.length - 1).getBottom();
		// The last item must end above the bottom padding, so no item is clipped.
		assertTrue(last + " of " + grid.getHeight(), last <= grid.getHeight() - grid.getListPaddingBottom());
		// Positions follow the icons array: 4 is feedback, 7 is clean cache and 8 is message
		// centre.
		View message = grid.getChildAt(8);
		assertEquals(View.VISIBLE, message.findViewById(R.id.tvCount).getVisibility());
		assertEquals("99", text(message, R.id.tvCount));
		assertEquals(View.GONE, grid.getChildAt(4).findViewById(R.id.tvCount).getVisibility());
		// 2048 / 1024 = 2 KB, printed with two decimals in parentheses.
		assertEquals("(2.00KB)", text(grid.getChildAt(7), R.id.tvText));
	}

	@Test
	public void itemTapsOpenTheirScreensAndAskForLogin() throws Exception {
		PersonalCenterActivity pc = open().get();
		GridView grid = pc.findViewById(R.id.gvSettings);
		// Null marks items that start nothing while logged out (positions 1 and 3, which ask for
		// login) and clean cache (position 7).
		Class<?>[] screens = { RssFavoriteActivity.class, null, WeiboManagerActivity.class, null,
				FeedbackActivity.class, RssDownloadActivity.class, RssDownloadSettingsActivity.class, null,
				MessageCenterActivity.class, AboutSuperlibActivity.class };
		for (int i = 0; i < screens.length; i++) {
			tap(grid, i);
			Intent intent = shadowOf(pc).getNextStartedActivity();
			assertEquals(screens[i] == null ? null : screens[i].getName(),
					intent == null ? null : intent.getComponent().getClassName());
			if (screens[i] == WeiboManagerActivity.class) {
				assertEquals("MainActivity", intent.getStringExtra("from"));
			}
		}
		// Position 1 while logged out shows the login prompt. Its positive button leads to the
		// school list when no school is saved, and to LoginActivity once school 12563 is saved.
		// After a login, positions 1 and 3 open their own screens.
		tap(grid, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pc.getString(R.string.please_login_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs posted tasks so the activity started from the dialog's button is recorded before it
		// is read.
		AppHost.idle(0);
		assertEquals(SchoolDistrictActivity.class.getName(), started(pc));
		SaveLoginInfo.saveSchool(app, 12563, 1);
		tap(grid, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		assertEquals(LoginActivity.class.getName(), started(pc));

		SaveLoginInfo.saveLoginInfo(app, "reader1", "pw", SaveLoginInfo.LOGIN_ONLINE);
		tap(grid, 1);
		assertEquals(ScannedRecordsActivity.class.getName(), started(pc));
		tap(grid, 3);
		assertEquals(LearningPortfolio.class.getName(), started(pc));
	}

	@Test
	public void cleanCacheDeletesTheCacheFoldersOnceCounted() throws Exception {
		// 2000 ten-byte files spread over 20 subfolders (i % 20), plus one file under images, give
		// the cleaner enough work to count.
		File cache = new File(ConstantModule.homeFolder, "cache");
		for (int i = 0; i < 2000; i++) {
			File page = new File(cache, i % 20 + "/" + i);
			page.getParentFile().mkdirs();
			Files.write(page.toPath(), new byte[10]);
		}
		File images = new File(ConstantModule.homeFolder, "images");
		images.mkdirs();
		Files.write(new File(images, "cover").toPath(), new byte[100]);
		PersonalCenterActivity pc = open().get();
		GridView grid = pc.findViewById(R.id.gvSettings);
		// the service restarts and reconnects: the new one counts again
		IBinder restarted = Robolectric.buildService(ClearCacheService.class).create().get().onBind(new Intent());
		// The new binder is handed to the activity the way a reconnect would deliver it, so the
		// next taps reach a service that has not finished counting.
		pc.onServiceConnected(new ComponentName(app, ClearCacheService.class), restarted);
		tap(grid, 7);
		AppHost.idle(300);
		// The first tap comes before counting is done: it shows the not-finished message and
		// leaves all 20 folders in place.
		assertEquals(pc.getString(R.string.message_remove_cache_not_finished), ShadowToast.getTextOfLatestToast());
		assertEquals(20, cache.list().length);
		tap(grid, 7);
		// The second tap deletes; this polls for up to 50 × 100 ms, which is 5 s, until the cache
		// folder is empty.
		for (int i = 0; i < 50 && cache.list().length > 0; i++) {
			AppHost.idle(100);
		}
		// One more idle lets the completion toast appear after the last folder is removed.
		AppHost.idle(100);
		assertEquals(0, cache.list().length + images.list().length);
		assertEquals(pc.getString(R.string.message_remove_cache_complete), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * While the thumb is dragged, the window brightness follows progress / max without being
	 * stored; for example, progress 30 of a maximum of 100 would give 0.3. Only releasing the
	 * thumb writes that value to app_global_config, where -1 marks it as absent.
	 */
	@Test
	public void brightnessDragPreviewsAndReleaseSaves() throws Exception {
		PersonalCenterActivity pc = open().get();
		SeekBar bar = pc.findViewById(R.id.sbBrightness);
		long t = SystemClock.uptimeMillis();
		// The thumb is pressed at the middle of the bar and moved to 30 % of its width, which must
		// put the progress between 10 and 50.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.3f, 10, 0));
		float preview = (float) bar.getProgress() / bar.getMax();
		assertTrue(bar.getProgress() > 10 && bar.getProgress() < 50);
		assertEquals(preview, pc.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(-1f, app.getSharedPreferences("app_global_config", 0).getFloat("screenBrightness", -1f), 0f);
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * 0.3f, 10, 0));
		assertEquals(preview, app.getSharedPreferences("app_global_config", 0).getFloat("screenBrightness", -1f), 0.001f);
	}
}
