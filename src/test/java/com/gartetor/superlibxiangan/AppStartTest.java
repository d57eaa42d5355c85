/*
 * Robolectric tests for app start-up, run with no active network. On first launch the default
 * school and area rows are written to their SQLite databases, a later launch leaves existing rows
 * alone, and an emptied areas table makes the next launch write both defaults again. Further tests
 * check that the five bottom tabs show their fragments and move the highlight, that destroying a
 * main screen empties LoginHelper's listener list and hands the shared tab fragments to the next
 * main screen, and that static configuration values hold while the app runs.
 */
package com.gartetor.superlibxiangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaoxing.util.ConstantModule;
import com.gartetor.push.PushConfig;
import com.gartetor.school.LoginHelper;
import com.gartetor.superlibxiangan.host.AppHost;
import com.gartetor.superlibxiangan.ui.AboutXiangTuFragment;
import com.gartetor.superlibxiangan.ui.DataResourceFragment;
import com.gartetor.superlibxiangan.ui.ReaderActionFragment;
import com.gartetor.superlibxiangan.ui.ReaderServiceFragment;
import com.gartetor.superlibxiangan.ui.XiangAnMainActivity;
import com.gartetor.superlibxiangan.ui.XiangAnMainFragment;
import com.gartetor.superlibxiangan.widget.SelectBar4MenuOnMain;
import com.gartetor.util.ProductConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = AppHost.install();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private String row(String db, String sql) {
		// Opens the database file read-write and joins each row's columns with "|", with rows
		// concatenated directly. A one-row table therefore compares as a single string. UPDATE and
		// DELETE statements also go through here, run when the cursor is first moved, and their
		// result is empty.
		SQLiteDatabase database = SQLiteDatabase.openDatabase(app.getDatabasePath(db).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		Cursor c = database.rawQuery(sql, null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				out.append(i == 0 ? "" : "|").append(c.getString(i));
			}
		}
		c.close();
		database.close();
		return out.toString();
	}

	private void launchOpensMain() {
		ComponentName next = shadowOf(Robolectric.buildActivity(LogoXiangAnActivity.class).setup().get())
				.getNextStartedActivity().getComponent();
		assertEquals(XiangAnMainActivity.class.getName(), next.getClassName());
	}

	@Test
	public void firstLaunchStoresSchoolAndAreaOnceThenOpensMain() throws Exception {
		assertTrue(AppHost.startMain() instanceof XiangAnMainActivity);
		String school = "12563|翔安区图书馆|http://m.portal.example/images/logos/schools/12563/logo_phmbl.png|"
				+ WebInterface.OPACURL + "|203.0.113.10%3A88|350|3502";
		String area = "350|/images/logos/schools/12563/logo_phmbl.png|翔安区图书馆|m.portal.example|book.m.portal.example|"
				+ "eng.m.portal.example|jour.m.portal.example|newspaper.m.portal.example|qw.m.portal.example|mc.m.portal.example";
		String schoolSql = "SELECT id, name, logoUrl, opacUrl, domain, areaId, cityId FROM schools";
		assertEquals(school, row("schools.db", schoolSql));
		assertEquals(area, row("areas.db", "SELECT * FROM areas"));

		// Both rows renamed to 'kept' survive a relaunch, which shows that existing rows are not
		// overwritten.
		row("schools.db", "UPDATE schools SET name = 'kept'");
		row("areas.db", "UPDATE areas SET name = 'kept'");
		launchOpensMain();
		assertEquals("kept", row("schools.db", "SELECT name FROM schools"));
		assertEquals("kept", row("areas.db", "SELECT name FROM areas"));

		// With the areas table empty, the relaunch rewrites both tables, so the school name
		// returns from 'kept' to its default.
		row("areas.db", "DELETE FROM areas");
		launchOpensMain();
		assertEquals(school, row("schools.db", schoolSql));
		assertEquals(area, row("areas.db", "SELECT * FROM areas"));
	}

	private static List<View> tabs(XiangAnMainActivity activity) {
		LinearLayout bar = ((SelectBar4MenuOnMain) activity.findViewById(R.id.selectBar)).getContainer();
		List<View> tabs = new ArrayList<View>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Only LinearLayout children of the bar are tabs; other children are skipped.
			if (bar.getChildAt(i) instanceof LinearLayout) {
				tabs.add(bar.getChildAt(i));
			}
		}
		return tabs;
	}

	private static Fragment[] tabFragments() {
		// The array order matches tab positions 0 to 4. getInstance returns the same objects
		// across activities, which the later test relies on.
		return new Fragment[] { ReaderServiceFragment.getInstance(), ReaderActionFragment.getInstance(),
				XiangAnMainFragment.getInstance(), DataResourceFragment.getInstance(), AboutXiangTuFragment.getInstance() };
	}

	@Test
	public void tabsShowTheirFragmentsAndMoveTheHighlight() throws Exception {
		XiangAnMainActivity activity = AppHost.startMain();
		List<View> tabs = tabs(activity);
		assertEquals(5, tabs.size());
		Fragment[] shown = tabFragments();
		// -1 means no click, so the initial state is checked with tab 2 (home) selected. Then tabs
		// 0, 1, 3, 4 and 2 are clicked in turn.
		int[] order = { -1, 0, 1, 3, 4, 2 };
		for (int selected : order) {
			if (selected >= 0) {
				tabs.get(selected).performClick();
				AppHost.idle(200);
			} else {
				selected = 2;
			}
			for (int i = 0; i < 5; i++) {
				assertEquals("tab " + i + " after " + selected, i == selected, shown[i].isVisible());
				View content = ((LinearLayout) ((LinearLayout) tabs.get(i)).getChildAt(0)).getChildAt(0);
				// The home tab shows an icon that switches between two drawables; the other tabs
				// change their text color.
				if (i == 2) {
					assertEquals(i == selected ? R.drawable.home1 : R.drawable.home2,
							shadowOf(((ImageView) content).getDrawable()).getCreatedFromResId());
				} else {
					assertEquals(app.getResources().getColor(i == selected ? R.color.mainbottom_bg : android.R.color.white),
							((TextView) content).getCurrentTextColor());
				}
			}
		}
	}

	@Test
	public void mainScreenClosedEarlyReleasesItsListenersAndLeavesTheNextOneItsOwnTabs() throws Exception {
		ActivityController<XiangAnMainActivity> first = Robolectric.buildActivity(XiangAnMainActivity.class).setup();
		tabs(first.get()).get(3).performClick();
		AppHost.idle(300);
		tabs(first.get()).get(0).performClick();
		// Pending fragment transactions are run before teardown, so the destroy covers every tab
		// that was shown.
		first.get().getSupportFragmentManager().executePendingTransactions();
		first.pause().stop().destroy();
		assertTrue(ReflectionHelpers.<List<?>>getField(LoginHelper.getInstance(), "listeners").isEmpty());

		XiangAnMainActivity second = AppHost.startMain();
		for (int i : new int[] { 0, 1, 3, 4, 2 }) {
			tabs(second).get(i).performClick();
			AppHost.idle(200);
		}
		// Every shared tab fragment, and the context of its view, must now belong to the second
		// activity.
		for (Fragment tab : tabFragments()) {
			assertSame(second, tab.getActivity());
			assertSame(second, tab.getView().getContext());
		}
	}

	@Test
	public void staticSettingsAreInForceWhileTheAppRuns() throws Exception {
		AppHost.startMain();
		assertTrue(app instanceof XiangAnGarteTorRoboApplication);
		assertEquals(71, ProductConfig.productId);
		assertEquals(app.getPackageName(), ConstantModule.packageName);
		Uri[] uris = { ConstantModule.BooksProviderModel_ALL_BOOKS_URI, ConstantModule.BooksProviderModel_BOOK_BY_ID_URI,
				ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI, ConstantModule.BooksProviderModel_BOOK_BY_MD5_URI,
				ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S,
				ConstantModule.ShlefProviderModel_ALL_BOOKS_URI, ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI };
		for (Uri uri : uris) {
			assertEquals("content", uri.getScheme());
			assertEquals(ConstantModule.provider_package_name, uri.getAuthority());
		}
		assertEquals("/books", ConstantModule.BooksProviderModel_ALL_BOOKS_URI.getPath());
		assertEquals(XiangAnMainActivity.class, Class.forName(PushConfig.APP_MAIN_ACTIVITY));
		// getActivityInfo throws for an activity that is not declared, so this also checks that
		// the push entry point is in the manifest.
		assertFalse(app.getPackageManager().getActivityInfo(new ComponentName(app, PushConfig.APP_MAIN_ACTIVITY), 0)
				.name.isEmpty());
	}
}
