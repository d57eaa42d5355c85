/*
 * Routes an incoming request to a detail screen. onCreate reads the extInfo extra as a URI and
 * picks a target by its shareMediaType query value, and onStart sends any later restart to
 * XiangAnMainActivity. Types 1 and 4 start an action intent carrying an id, and type 0 goes to
 * WeiXinLoadingActivity with book fields. Type 2 goes to JournalDetailActivity, and type 3 decodes
 * a JSON BookInfo for OpdsBookDetailActivity. If no intent is built, a toast reports the failure
 * and the activity finishes.
 */
package com.gartetor.superlibxiangan.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.chaoxing.core.DefaultActivity;
import com.chaoxing.share.Constants;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.ui.XiangAnMainActivity;
import com.gartetor.ui.WeiXinLoadingActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WxDataGetActivity extends DefaultActivity {

	/**
	 * Serves as both the URI query name and the bundle key for the id forwarded in types 1 and 4.
	 */
	public static final String RSS_UUID = "id";
	public static final String key_p = "&&_&&";
	/**
	 * Lets onStart tell the start that follows onCreate apart from later ones.
	 */
	private boolean firstOpen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On any later start, such as returning from the opened screen, go to XiangAnMainActivity and
		// close, so this screen never shows empty.
		if (!firstOpen) {
			Intent intent = new Intent(this, XiangAnMainActivity.class);
			startActivity(intent);
			finish();
		} else {
			firstOpen = false;
		}
	}

	private void getIntentData() {
		Intent fromIntent = getIntent();
		Bundle data = fromIntent.getExtras();
		// With no extras, nothing is started and the activity is left open.
		if (data != null) {
			String extInfo = data.getString("extInfo");
			Bundle toBundle = new Bundle();
			Intent toIntent = null;
			Uri uri = Uri.parse(extInfo);
			// For example, an extInfo ending in ?shareMediaType=2&d=x&dxNumber=y&languageType=0
			// takes the journal branch with the Chinese flag set to true.
			int type = Integer.parseInt(uri.getQueryParameter("shareMediaType"));
			if (type == 1 || type == 4) {
				toIntent = new Intent(Constants.WxAction.WxGoRssAction);
				String id = uri.getQueryParameter(RSS_UUID);
				toBundle.putString(RSS_UUID, id);
				toIntent.putExtras(toBundle);
			} else if (type == 0) {
				String d = uri.getQueryParameter("d");
				String dxNumber = uri.getQueryParameter("dxNumber");
				String language = uri.getQueryParameter("languageType");
				Bundle bundle = new Bundle();
				bundle.putCharSequence(BookDetailActivity.D, d);
				bundle.putCharSequence(BookDetailActivity.DX_NUMBER, dxNumber);
				// The language flag is true only when languageType is exactly "0".
				bundle.putBoolean(BookDetailActivity.LANGUAGE, language.equals("0"));
				bundle.putInt("_key_WeiXinLoading_type", 1);
				toIntent = new Intent();
				toIntent.putExtras(bundle);
				toIntent.setClass(this, WeiXinLoadingActivity.class);
			} else if (type == 2) {
				String d = uri.getQueryParameter("d");
				String dxNumber = uri.getQueryParameter("dxNumber");
				String language = uri.getQueryParameter("languageType");
				Bundle bundle = new Bundle();
				bundle.putCharSequence(JournalDetailActivity.D, d);
				bundle.putCharSequence(JournalDetailActivity.DX_NUMBER, dxNumber);
				bundle.putBoolean("JournalDetailActivity_lanuage_chinese", language.equals("0"));
				bundle.putInt(JournalDetailActivity.KEY_FROM_WHERE, 3);
				toIntent = new Intent();
				toIntent.putExtras(bundle);
				toIntent.setClass(this, JournalDetailActivity.class);
			} else if (type == 3) {
				String strJson = null;
				try {
					// getQueryParameter already returns a decoded value, so this decodes the json
					// parameter a further time.
					strJson = URLDecoder.decode(uri.getQueryParameter("json"), "utf-8");
					// the json may arrive encoded twice
					if (strJson.startsWith("%")) {
						strJson = URLDecoder.decode(strJson, "utf-8");
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// A null BookInfo leaves toIntent null, which leads to the toast-and-finish path
				// below.
				BookInfo bookInfo = BookInfo.getObjectByJson(strJson);
				if (bookInfo != null) {
					toIntent = new Intent(this, OpdsBookDetailActivity.class);
					toIntent.putExtra("type", 2);
					toIntent.putExtra("bookInfo", bookInfo);
				}
			}

			// Type values outside 0 to 4 also reach the else branch, since no branch sets toIntent
			// for them.
			if (toIntent != null) {
				startActivity(toIntent);
			} else {
				Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

}
