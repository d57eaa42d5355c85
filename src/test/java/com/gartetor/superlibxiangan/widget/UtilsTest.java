/*
 * Robolectric tests for the image helpers in the widget Utils class. The first test saves a 6 by 4
 * red bitmap through three save methods, checks that each file decodes at that size and that each
 * success sends one media-scanner broadcast for its file, in save order. It then checks that a
 * null bitmap, a null file or a missing directory return false and broadcast nothing. The second
 * test checks that the home images path is created again while storage is mounted and comes back
 * empty when it is not.
 */
package com.gartetor.superlibxiangan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.chaoxing.util.ConstantModule;
import com.gartetor.superlibxiangan.host.AppHost;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedImagesDecodeAndAreScanned() throws Exception {
		Application app = AppHost.install();
		Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File png = tmp.newFile("a.png"), jpg = tmp.newFile("b.jpg"), other = tmp.newFile("c.png");
		// Broadcasts are read by index later, so their order has to match these three calls.
		assertTrue(Utils.savePNGToSD(app, bitmap, png));
		assertTrue(Utils.saveJPEGToSD(app, bitmap, jpg));
		assertTrue(Utils.saveImageToSD(app, bitmap, Bitmap.CompressFormat.PNG, other));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(3, sent.size());
		File[] files = { png, jpg, other };
		for (int i = 0; i < files.length; i++) {
			Bitmap read = BitmapFactory.decodeFile(files[i].getPath());
			assertEquals(6, read.getWidth());
			assertEquals(4, read.getHeight());
			assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", sent.get(i).getAction());
			assertEquals(Uri.fromFile(files[i]), sent.get(i).getData());
		}
		// The parent directories of this path do not exist, so the save has to fail.
		File missing = new File(tmp.getRoot(), "no/such/dir.png");
		assertFalse(Utils.savePNGToSD(app, null, png));
		assertFalse(Utils.saveJPEGToSD(app, bitmap, null));
		assertFalse(Utils.saveImageToSD(app, bitmap, Bitmap.CompressFormat.PNG, missing));
		// Failed saves add no broadcasts, so the count stays at three.
		assertEquals(3, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void appHomeImagePathIsMadeOnlyWithMountedStorage() throws Exception {
		AppHost.install();
		File images = new File(ConstantModule.homeFolder, "images");
		File[] old = images.listFiles();
		// Emptying and deleting the folder first makes the next call prove it creates the
		// directory.
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		assertTrue(images.delete());
		assertEquals(images.getPath(), Utils.getAppHomeImagePath(null));
		assertTrue(images.isDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// When external storage is unmounted the helper returns an empty path instead of the
		// folder.
		assertEquals("", Utils.getAppHomeImagePath(null));
	}
}
