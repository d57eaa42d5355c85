/*
 * Opens a message in the web viewer by turning its title and body into a data URL, then marks it
 * read in the database. Any exception on the way is printed and swallowed. The listener is told
 * the message was opened in every case, including when starting the viewer failed.
 */
package com.gartetor.messagecenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.gartetor.document.WebViewerParams;
import com.gartetor.ui.WebAppViewerActivity;

import java.net.URLEncoder;

public class OpenMessageDelegate {

	public interface OpenMessageListener {
		void onMessageOpend();
	}

	private Activity mActivity;
	private MessageCenterDao mMessageCenterDao;
	private OpenMessageListener mOpenMessageListener;
	private String mUniqueId;

	public OpenMessageDelegate(Activity activity) {
		mActivity = activity;
		mMessageCenterDao = new MessageCenterDao(activity);
	}

	public void setUniqueId(String uniqueId) {
		mUniqueId = uniqueId;
	}

	public void setOpenMessageListener(OpenMessageListener listener) {
		mOpenMessageListener = listener;
	}

	public void openMessage(MessageProfile profile) {
		try {
			WebViewerParams params = new WebViewerParams();
			params.setTitle(profile.getTitle());
			params.setUrl(toDataUrl(profile.getTitle(), profile.getBody()));
			params.setUseClientTool(0);
			params.setScalability(true);
			Intent intent = new Intent(mActivity, WebAppViewerActivity.class);
			intent.putExtra("webViewerParams", params);
			mActivity.startActivity(intent);

			// 标记为已读
			profile.setUnread(0);
			// Reached only if startActivity did not throw; the flag changes in memory and in the
			// stored row matching id and uid.
			mMessageCenterDao.updateMessageProfile(profile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mOpenMessageListener != null) {
			mOpenMessageListener.onMessageOpend();
		}
	}

	private static String toDataUrl(String title, String body) throws Exception {
		// The title is HTML-escaped, but the body goes in as raw HTML. A literal plus is already
		// encoded as %2B, so the later replace changes only the spaces.
		String html = "<html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/>" +
				"<title>" + TextUtils.htmlEncode(title == null ? "" : title) + "</title></head><body>" +
				"<h3>" + TextUtils.htmlEncode(title == null ? "" : title) + "</h3>" +
				(body == null ? "" : body) + "</body></html>";
		// URLEncoder 把空格编成 +，data URL 里需要 %20
		return "data:text/html;charset=utf-8," + URLEncoder.encode(html, "UTF-8").replace("+", "%20");
	}
}
