package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.MyAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the framework's subscription loader: reads the collections of the current school
 * and user in grid order and hands each row on as progress; the result is the row count.
 */
public class SubscribedChannelsLoadTask extends MyAsyncTask<String, RssCollectionsInfo, Integer> {
	private final Context context;
	private SqliteCollectionsDao collectionsDao;

	public SubscribedChannelsLoadTask(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	@Override
	protected Integer doInBackground(String... params) {
		SqliteCollectionsDao dao = collectionsDao != null ? collectionsDao : SqliteCollectionsDao.getInstance(context);
		int count = 0;
		for (RssCollectionsInfo row : dao.getCollections(SaveLoginInfo.getSchoolId(context),
				SaveLoginInfo.getUsername(context))) {
			if (isCancelled()) {
				break;
			}
			publishProgress(row);
			count++;
		}
		return count;
	}

	/** Copies a cover kept under the old image path to the site-cover path when that is still empty. */
	public static void backUpSiteCover(RssCollectionsInfo collection) {
		String oldPath = ResourcePathGenerator.getLocalImagePathById(collection.getSiteId());
		String newPath = ResourcePathGenerator.getLocalSiteCoverPath(collection.getSiteId());
		if (oldPath.length() == 0 || newPath.length() == 0) {
			return;
		}
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		if (!oldFile.isFile() || newFile.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(oldFile);
			out = new FileOutputStream(newFile);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			newFile.delete();
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
