/*
 * Serves a catalogue of two channels for school 12563 from a temporary folder, then opens the
 * fourth tab of the main bar. It waits for the resource channel grid to show both channels, then
 * checks that tapping the second channel starts RssChannelContentActivity with that channel's uuid
 * and URL. The school saved is 12563, the key the catalogue JSON is stored under.
 */
package com.gartetor.superlibxiangan.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.host.AppHost;
import com.gartetor.superlibxiangan.widget.SelectBar4MenuOnMain;
import com.gartetor.ui.rss.RssChannelContentActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceChannelFragmentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsTheCatalogueAndOpensAChannel() throws Exception {
		File data = tmp.newFolder();
		// The catalogue maps the school id to an array of channels, each with a uuid, title,
		// resource type and URL.
		Files.write(new File(data, "resourceCatas.json").toPath(), ("{\"12563\":[{\"uuid\":\"c1\",\"channel\":\"电子图书\","
				+ "\"resourceType\":2,\"url\":\"http://r.example/1\"},{\"uuid\":\"c2\",\"channel\":\"期刊论文\","
				+ "\"resourceType\":3,\"url\":\"http://r.example/2\"}]}").getBytes("UTF-8"));
		ContentServer server = AppHost.startServer(data);
		try {
			Application app = AppHost.install();
			SaveLoginInfo.saveSchool(app, 12563, 350);
			SaveLoginInfo.saveLoginInfo(app, "reader", "pw", SaveLoginInfo.LOGIN_ONLINE);
			XiangAnMainActivity main = AppHost.startMain();
			LinearLayout bar = ((SelectBar4MenuOnMain) main.findViewById(R.id.selectBar)).getContainer();
			// Only LinearLayout children of the bar are counted; the post-increment compares n
			// before raising it, so the fourth such child is the one clicked.
			for (int i = 0, n = 0; i < bar.getChildCount(); i++) {
				if (bar.getChildAt(i) instanceof LinearLayout && n++ == 3) {
					bar.getChildAt(i).performClick();
				}
			}
			GridView grid = null;
			// Polls for up to 50 × 200 ms, which is 10 s, until the channel fragment exists and
			// its grid has both tiles. The grid is the first child of the fragment's root view.
			for (int t = 0; t < 50 && (grid == null || grid.getChildCount() < 2); t++) {
				AppHost.idle(200);
				for (Fragment f : DataResourceFragment.getInstance().getChildFragmentManager().getFragments()) {
					if (f instanceof ResourceChannelFragment) {
						grid = (GridView) ((android.view.ViewGroup) f.getView()).getChildAt(0);
					}
				}
			}
			assertEquals(2, grid.getChildCount());
			assertEquals("期刊论文", ((TextView) grid.getChildAt(1).findViewById(R.id.tvSubscriptionItemTitle)).getText());
			grid.performItemClick(grid.getChildAt(1), 1, 1);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(RssChannelContentActivity.class.getName(), started.getComponent().getClassName());
			RssChannelInfo channel = (RssChannelInfo) started.getSerializableExtra("channelInfo");
			assertEquals("c2", channel.getUuid());
			assertEquals("http://r.example/2", channel.getUrl());
		} finally {
			server.stop();
		}
	}
}
