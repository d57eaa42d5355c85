/*
 * Robolectric tests for the message center, reached from the home tab through the personal
 * center's settings grid. Messages come either from a file-backed ContentServer (serve) or from a
 * local HttpServer (record). The HttpServer logs each list query and holds every answer until the
 * gate semaphore hands out a permit, so tests can check the screen before and after a reply lands.
 * Helpers find a category's page by its id, read list rows between the refresh header and the
 * load-more footer, and walk the school-pick and login round trip. stop() releases enough permits
 * that any handler still waiting can finish before the server shuts down.
 */
package com.gartetor.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.document.WebViewerParams;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.superlibxiangan.host.AppHost;
import com.gartetor.superlibxiangan.ui.PersonalCenterActivity;
import com.gartetor.superlibxiangan.ui.XiangAnMainActivity;
import com.gartetor.ui.LoginActivity;
import com.gartetor.widget.ExtListView;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.superlib.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	/**
	 * Cached so that a second open() in the same test reuses the personal center instead of
	 * starting the main screen again.
	 */
	private PersonalCenterActivity center;
	private ContentServer server;
	private HttpServer recorder;
	/**
	 * Handler threads append while the test thread reads, hence a copy-on-write list.
	 */
	private final List<String> queries = new CopyOnWriteArrayList<String>();
	/**
	 * Starts with no permits, so every request blocks until the test releases one.
	 */
	private final Semaphore gate = new Semaphore(0);
	/**
	 * Written by the test thread and read by the handler threads.
	 */
	private volatile String reply;

	@Before
	public void install() throws Exception {
		app = AppHost.install();
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
		if (recorder != null) {
			gate.release(100);
			recorder.stop(0);
		}
	}

	private static String msg(int id, int cataid, int typeid, String title) {
		// sendtime grows by 60000 ms per id: id 7 gives 1436000420000 and id 8 gives
		// 1436000480000, so a higher id is a later message.
		return "{\"id\":" + id + ",\"cataid\":" + cataid + ",\"typeid\":" + typeid + ",\"title\":\"" + title
				+ "\",\"sendername\":\"图书馆\",\"sendtime\":" + (1436000000000L + id * 60000L) + ",\"body\":\"<p>"
				+ title + "</p>\",\"unread\":1}";
	}

	private static String page(String... messages) {
		// totalCount is the number of messages in this one reply.
		return "{\"result\":1,\"msg\":{\"totalCount\":" + messages.length + ",\"results\":["
				+ String.join(",", messages) + "]}}";
	}

	private void serve(List<String> messages) throws Exception {
		// Each call uses a fresh folder and replaces the server field; earlier servers are stopped
		// by the caller or by stop().
		File dir = tmp.newFolder();
		Files.write(new File(dir, "messages.json").toPath(), ("[" + String.join(",", messages) + "]").getBytes("UTF-8"));
		server = AppHost.startServer(dir);
	}

	/** A server that records each message-list query and answers {@code reply} once the gate lets it. */
	private void record() throws Exception {
		// Port 0 lets the system choose a free port.
		recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/apis/message/messageList.jspx", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			gate.acquireUninterruptibly();
			byte[] body = reply.getBytes("UTF-8");
			// An empty reply is sent with length -1, meaning no body; tests use this to produce a
			// failed load.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// A cached pool lets a new request be recorded while an earlier one is still blocked on
		// the gate.
		recorder.setExecutor(Executors.newCachedThreadPool());
		recorder.start();
		ContentServer.useAsHttpProxy(recorder.getAddress().getPort());
	}

	/** Home tab, 个人中心, then 消息中心 in the settings grid; not idled after. */
	private ActivityController<MessageCenterActivity> open() throws Exception {
		if (center == null) {
			XiangAnMainActivity main = AppHost.startMain();
			main.findViewById(R.id.tv_library).performClick();
			center = Robolectric.buildActivity(PersonalCenterActivity.class, shadowOf(main).getNextStartedActivity())
					.setup().get();
			AppHost.idle(100);
		}
		GridView grid = (GridView) center.findViewById(R.id.gvSettings);
		for (int i = 0; i < grid.getCount(); i++) {
			// Clicks whichever grid entry has this text. If none matches, no activity is started.
			if ("消息中心".equals(grid.getItemAtPosition(i))) {
				grid.performItemClick(null, i, i);
			}
		}
		// setup() runs create, start and resume but does not idle, so loads started on resume are
		// still pending when this returns.
		return Robolectric.buildActivity(MessageCenterActivity.class, shadowOf(center).getNextStartedActivity()).setup();
	}

	private static View page(MessageCenterActivity mc, int cataid) {
		// Matches on the id of the category stored in each fragment's arguments, and returns null
		// when no fragment has that id.
		for (Fragment f : mc.getSupportFragmentManager().getFragments()) {
			if (((MessageCategory) f.getArguments().getSerializable("category")).getId() == cataid) {
				return f.getView();
			}
		}
		return null;
	}

	private static ExtListView list(MessageCenterActivity mc, int cataid) {
		return (ExtListView) page(mc, cataid).findViewById(R.id.elvMessage);
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Position 0 is the refresh header and the last position is the load-more footer. With 2
		// messages the count is 4, so rows 1 and 2 are read.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.tvMessageTitle)).getText().toString());
		}
		return titles;
	}

	private static String refreshTime(ListView list) {
		// The header's second child holds the last-refresh text.
		return ((TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1)).getText().toString();
	}

	private static View loadMore(ListView list) {
		// The footer's first child is the clickable load-more view.
		return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	private static String refresh(ExtListView list) throws Exception {
		// Resetting first means the returned text comes from this refresh, or is null if it showed
		// none.
		ShadowToast.reset();
		list.startRelresh();
		AppHost.idle(400);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The category's login button: pick the school, sign in, come back to the message center. */
	private static void logIn(ActivityController<MessageCenterActivity> controller, View unlogin) throws Exception {
		MessageCenterActivity mc = controller.get();
		// With no school stored, the first click opens the school picker. After choosing its first
		// entry, the same button opens the login screen.
		unlogin.findViewById(R.id.btnLogin).performClick();
		IntentForResult pick = shadowOf(mc).getNextStartedActivityForResult();
		assertEquals(SchoolDistrictActivity.class.getName(), pick.intent.getComponent().getClassName());
		// A request started from a fragment carries the fragment's own code in the low 16 bits, so
		// only those bits are compared.
		assertEquals(MessageListFragment.REQUEST_CODE_MESSAGE_CENTER_LOGIN, pick.requestCode & 0xffff);
		Activity schools = Robolectric.buildActivity(SchoolDistrictActivity.class, new Intent(pick.intent)).setup().get();
		ViewGroup picker = (ViewGroup) ((ViewGroup) schools.findViewById(android.R.id.content)).getChildAt(0);
		((ListView) picker.getChildAt(1)).performItemClick(null, 0, 0);

		unlogin.findViewById(R.id.btnLogin).performClick();
		IntentForResult login = shadowOf(mc).getNextStartedActivityForResult();
		assertEquals(ApplicationConfig.LoginAction, login.intent.getAction());
		assertEquals(MessageListFragment.REQUEST_CODE_MESSAGE_CENTER_LOGIN, login.requestCode & 0xffff);
		// Pausing first mirrors a real switch to the login screen. The result is delivered before
		// resume, and resume together with the idle lets the page reload.
		controller.pause();
		Activity signIn = Robolectric.buildActivity(LoginActivity.class, new Intent(login.intent)).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText("reader");
		((EditText) form.getChildAt(2)).setText("secret");
		form.getChildAt(3).performClick();
		shadowOf(mc).receiveResult(login.intent, Activity.RESULT_OK, null);
		controller.resume();
		AppHost.idle(500);
	}

	@Test
	public void categoriesShowTheirListsAndLoginLoadsTheOneThatNeedsIt() throws Exception {
		// Message 1 belongs to category 1 and message 2 to category 2. Category 2 shows its login
		// view until the reader signs in.
		serve(Arrays.asList(msg(1, 1, 1, "闭馆通知"), msg(2, 2, 1, "借书到期")));
		ActivityController<MessageCenterActivity> controller = open();
		MessageCenterActivity mc = controller.get();
		AppHost.idle(500);
		LinearLayout tabs = (LinearLayout) mc.findViewById(R.id.llMessageCategory);
		assertEquals("通知公告", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("我的消息", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals(Arrays.asList("闭馆通知"), titles(list(mc, 1)));
		View unlogin = page(mc, 2).findViewById(R.id.unloginView);
		assertEquals(View.VISIBLE, unlogin.getVisibility());

		logIn(controller, unlogin);
		assertEquals(View.GONE, unlogin.getVisibility());
		assertEquals(Arrays.asList("借书到期"), titles(list(mc, 2)));
	}

	@Test
	public void refreshAsksForPageOneAndUpdatesStoredRows() throws Exception {
		record();
		// With school 12563 stored and no login, the query below has unitid=12563 and empty areaid
		// and uid.
		SaveLoginInfo.saveSchool(app, 12563, 0);
		reply = page(msg(7, 1, 1, "开馆时间"), msg(8, 1, 1, "新书到馆"));
		ExtListView list = list(open().get(), 1);
		// The header shows the never-loaded text while the request is blocked on the gate.
		assertEquals("未加载", refreshTime(list));
		// Exactly one permit is released, so exactly one answer can go out.
		gate.release();
		AppHost.idle(500);
		String uniqueId = RoboGuice.getInjector(app).getInstance(Key.get(String.class, Names.named("uniqueId")));
		assertEquals(Collections.singletonList("cataid=1&clientid=" + uniqueId + "&areaid=&unitid=12563&uid=&time="
				+ ((GarteTorRoboApplication) app).getFirstLaunchTime() + "&cpage=1&pageSize=20&clientType=android"),
				queries);
		// The later-sent message, id 8, is listed first.
		assertEquals(Arrays.asList("新书到馆", "开馆时间"), titles(list));

		// On the second open, the stored rows and a just-now refresh time show before the new
		// reply is let through. Only then does the changed title for id 7 appear.
		reply = page(msg(7, 1, 1, "开馆时间调整"), msg(8, 1, 1, "新书到馆"));
		list = list(open().get(), 1);
		assertEquals(Arrays.asList("新书到馆", "开馆时间"), titles(list));
		assertEquals("刚刚", refreshTime(list));
		gate.release();
		AppHost.idle(500);
		assertEquals(Arrays.asList("新书到馆", "开馆时间调整"), titles(list));
	}

	@Test
	public void loadMoreAddsPagesUntilAllAreShown() throws Exception {
		List<String> messages = new ArrayList<String>();
		// 45 messages arrive in pages of 20, so the list shows 20, then 40, then 45, and the
		// footer hides once all are shown.
		for (int id = 1; id <= 45; id++) {
			messages.add(msg(id, 1, 1, "消息" + id));
		}
		serve(messages);
		MessageCenterActivity mc = open().get();
		AppHost.idle(500);
		ExtListView list = list(mc, 1);
		// a failed load-more leaves pull-to-refresh on
		server.stop();
		loadMore(list).performClick();
		AppHost.idle(500);
		messages.set(44, msg(45, 1, 1, "消息45改"));
		// A server is served again with message 45 renamed, then a drag from y 10 to y 300 pulls
		// the list down. The new title listed first shows that the refresh ran.
		serve(messages);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 300, 0));
		AppHost.idle(500);
		assertEquals("消息45改", titles(list).get(0));
		int[] shown = { 20, 40, 45 };
		for (int i = 0; i < shown.length; i++) {
			if (i > 0) {
				loadMore(list).performClick();
				AppHost.idle(500);
			}
			assertEquals(shown[i], titles(list).size());
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, loadMore(list).getVisibility());
		}
		// 45 distinct titles means no page repeated another's rows.
		assertEquals(45, titles(list).stream().distinct().count());
	}

	@Test
	public void failuresToastAndLeaveTheLastRefreshTime() throws Exception {
		record();
		// 100 permits let every request in this test be answered at once.
		gate.release(100);
		SharedPreferences times = app.getSharedPreferences("gartetor", 0);
		String key = MessageListFragment.SP_KEY_LAST_REFRESH_TIME + "_category_id_1";
		long now = System.currentTimeMillis();
		// 330000 ms is 5.5 minutes, which the header shows as 5 minutes ago.
		times.edit().putLong(key, now - 330000).commit();
		// A result of 0 makes the toast show the server's errorMsg text, and the stored refresh
		// time stays as set.
		reply = "{\"result\":0,\"errorMsg\":\"服务维护中\"}";
		ShadowToast.reset();
		ExtListView list = list(open().get(), 1);
		AppHost.idle(500);
		assertEquals("服务维护中", ShadowToast.getTextOfLatestToast());
		assertEquals("5分钟前", refreshTime(list));

		reply = "";
		times.edit().putLong(key, now - 3 * 3600000L).commit();
		assertEquals("加载失败", refresh(list));
		assertEquals("3小时前", refreshTime(list));

		reply = page(msg(1, 1, 1, "闭馆通知"));
		SharedPreferences info = app.getSharedPreferences("application_info", 0);
		long firstLaunch = info.getLong("firstLaunchTime", 0);
		// With the first-launch time removed, a valid reply still ends in the failure toast. This
		// attempt sends no request, which is why the final count is 2: the first open plus the
		// empty reply.
		info.edit().remove("firstLaunchTime").commit();
		assertEquals("加载失败", refresh(list));
		info.edit().putLong("firstLaunchTime", firstLaunch).commit();

		recorder.stop(0);
		// 50 hours shows as 2 days, since 50 / 24 rounds down to 2.
		times.edit().putLong(key, now - 50 * 3600000L).commit();
		assertEquals("加载失败", refresh(list));
		assertEquals("2天前", refreshTime(list));
		assertEquals(2, queries.size());
	}

	@Test
	public void tapOpensTypesOneToEightBehindTheMaskLayer() throws Exception {
		// Category 1 gets types 0, 1, 8 and 9; the single category 2 message is used after login.
		serve(Arrays.asList(msg(1, 1, 0, "类型0"), msg(2, 1, 1, "类型1"), msg(3, 1, 8, "类型8"), msg(4, 1, 9, "类型9"),
				msg(5, 2, 1, "我的消息")));
		ActivityController<MessageCenterActivity> controller = open();
		MessageCenterActivity mc = controller.get();
		AppHost.idle(500);
		ExtListView list = list(mc, 1);
		View mask = mc.findViewById(R.id.flMaskLayer);
		List<String> seen = new ArrayList<String>();
		LayoutTransition transition = new LayoutTransition();
		// Records each time the mask appears or disappears, noting whether an activity had already
		// been started when the event happened.
		transition.addTransitionListener(new LayoutTransition.TransitionListener() {
			@Override
			public void startTransition(LayoutTransition t, ViewGroup parent, View view, int type) {
				if (view == mask && (type == LayoutTransition.APPEARING || type == LayoutTransition.DISAPPEARING)) {
					seen.add((type == LayoutTransition.APPEARING ? "shown" : "hidden")
							+ (shadowOf(mc).peekNextStartedActivity() == null ? "" : " after opening"));
				}
			}

			@Override
			public void endTransition(LayoutTransition t, ViewGroup parent, View view, int type) {
			}
		});
		((ViewGroup) mask.getParent()).setLayoutTransition(transition);
		// Robolectric keeps the window hidden from the app; LayoutTransition reports only in a shown one.
		callInstanceMethod(mask.getRootView().getParent(), "dispatchAppVisibility", from(boolean.class, true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<String> titles = titles(list);
		assertEquals(4, titles.size());
		for (int position = 1; position <= titles.size(); position++) {
			String title = titles.get(position - 1);
			// The third character of each title is its type digit: "类型8" gives '8' - '0' = 8.
			int type = title.charAt(2) - '0';
			seen.clear();
			ShadowToast.reset();
			// List positions start at 1 because position 0 is the refresh header.
			list.performItemClick(null, position, 0);
			Intent opened = shadowOf(mc).getNextStartedActivity();
			// Types 1 and 8 open the web viewer with the message title, showing the mask and then
			// hiding it after the start. Other types start nothing and show a toast naming the
			// type.
			if (type == 1 || type == 8) {
				assertEquals(title, ((WebViewerParams) opened.getSerializableExtra("webViewerParams")).getTitle());
				assertEquals(Arrays.asList("shown", "hidden after opening"), seen);
				assertEquals(View.GONE, mask.getVisibility());
			} else {
				assertNull(opened);
				assertEquals("亲，此类信息(TYPE_ID = " + type + ")暂且无法打开", ShadowToast.getTextOfLatestToast());
			}
		}

		// a category that first showed its login view opens messages once logged in
		logIn(controller, page(mc, 2).findViewById(R.id.unloginView));
		list(mc, 2).performItemClick(null, 1, 0);
		Intent opened = shadowOf(mc).getNextStartedActivity();
		assertEquals("我的消息", ((WebViewerParams) opened.getSerializableExtra("webViewerParams")).getTitle());
		assertEquals(View.GONE, mask.getVisibility());
	}
}
