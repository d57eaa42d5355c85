/*
 * Runs one launch under Robolectric and reports what it shows. The stub server starts before
 * anything else so the app's requests reach it, install runs before startMain, and the finally
 * block stops the server whichever step fails. After idling it prints the tabs, the home links and
 * the carousel page count, then renders the window to a PNG.
 */
package com.gartetor.superlibxiangan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.superlibxiangan.host.AppHost;
import com.gartetor.superlibxiangan.ui.XiangAnMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ContentServer;

/**
 * Starts the app the way a phone would: LogoXiangAnActivity, then the main screen it opens, with the
 * content server of stubs/ answering the app's requests. Prints what the screen shows and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void start() throws Exception {
		ContentServer server = AppHost.startServer(new File("stubs/stubserver/data"));
		try {
			AppHost.install();
			XiangAnMainActivity activity = AppHost.startMain();
			System.out.println("启动: LogoXiangAnActivity -> " + activity.getClass().getSimpleName());
			// Gives background loads started by the home screen time to post their results before
			// the views are read.
			AppHost.idle(3000);

			LinearLayout bar = ((com.gartetor.superlibxiangan.widget.SelectBar4MenuOnMain) activity
					.findViewById(R.id.selectBar)).getContainer();
			// Only LinearLayout children are counted, so a non-tab child in the bar does not shift
			// the printed tab numbers.
			int tab = 0;
			for (int i = 0; i < bar.getChildCount(); i++) {
				if (bar.getChildAt(i) instanceof LinearLayout) {
					LinearLayout inner = (LinearLayout) ((LinearLayout) bar.getChildAt(i)).getChildAt(0);
					View content = inner.getChildAt(0);
					// The home tab holds an image instead of text, so it gets a fixed label.
					String title = content instanceof TextView ? ((TextView) content).getText().toString() : "首页(图标)";
					System.out.println("标签 " + tab++ + ": " + title + (inner.getBackground() != null ? "  [选中]" : ""));
				}
			}
			int[] links = { R.id.tv_gonggao, R.id.tv_jianxun, R.id.tv_wangzhan, R.id.tv_weixin, R.id.tv_wenhua,
					R.id.tv_tuijian, R.id.tv_shujia, R.id.tv_library };
			StringBuilder text = new StringBuilder("首页链接: 馆藏查询");
			for (int id : links) {
				text.append(" | ").append(((TextView) activity.findViewById(id)).getText());
			}
			System.out.println(text);
			View pager = activity.findViewById(R.id.viewpager);
			System.out.println("轮播图页数: " + ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());

			View decor = activity.getWindow().getDecorView();
			// With the xhdpi qualifier (density 2), the 360x640 dp screen is 720x1280 pixels; a
			// zero size here would make createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			// The target directory must already exist, otherwise this throws
			// FileNotFoundException.
			FileOutputStream out = new FileOutputStream(png);
			// PNG is lossless, so the quality value is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("截图: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
