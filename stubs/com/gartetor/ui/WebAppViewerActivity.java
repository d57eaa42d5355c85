package com.gartetor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.document.WebViewerParams;

/**
 * Stand-in for the framework's web page screen: the params' title over a WebAppViewerFragment for
 * the extra "webViewerParams"; back goes back in the page while it can.
 */
public class WebAppViewerActivity extends DefaultActivity {
	private static final int CONTAINER_ID = 0x00ee0001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewerParams params = (WebViewerParams) getIntent().getSerializableExtra("webViewerParams");
		String title = params == null || params.getTitle() == null ? "" : params.getTitle();
		setTitle(title);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView tvTitle = new TextView(this);
		tvTitle.setText(title);
		tvTitle.setTextSize(18);
		tvTitle.setPadding(20, 20, 20, 20);
		root.addView(tvTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER_ID);
		root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(CONTAINER_ID, WebAppViewerFragment.newInstance(params)).commit();
		}
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(CONTAINER_ID);
		if (fragment instanceof WebAppViewerFragment && ((WebAppViewerFragment) fragment).canGoBack()) {
			((WebAppViewerFragment) fragment).onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
