package com.gartetor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartetor.document.WebViewerParams;

/**
 * Stand-in for the framework's web page fragment: a WebView that loads the params' URL and keeps
 * followed links inside itself.
 */
public class WebAppViewerFragment extends Fragment {
	private static final String ARG_PARAMS = "webViewerParams";

	private WebView webView;

	public static WebAppViewerFragment newInstance(WebViewerParams params) {
		WebAppViewerFragment fragment = new WebAppViewerFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAMS, params);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.setWebViewClient(new WebViewClient());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		WebViewerParams params = getArguments() == null ? null
				: (WebViewerParams) getArguments().getSerializable(ARG_PARAMS);
		if (params != null) {
			settings.setSupportZoom(params.isScalability());
			settings.setBuiltInZoomControls(params.isScalability());
			if (!TextUtils.isEmpty(params.getUrl())) {
				webView.loadUrl(params.getUrl());
			}
		}
		return webView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView = null;
	}

	public boolean canGoBack() {
		return webView != null && webView.canGoBack();
	}

	public void onBackPressed() {
		if (canGoBack()) {
			webView.goBack();
		}
	}
}
