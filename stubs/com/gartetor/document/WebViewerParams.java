package com.gartetor.document;

import java.io.Serializable;

/**
 * Stand-in for the framework's web viewer parameters: what a web page screen is opened with.
 */
public class WebViewerParams implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private String title;
	private int useClientTool;
	private boolean scalability;
	private int showWebHomeBtn;
	private String action;
	private String homeAction;
	private String homeBroadcastAction;
	private int favoritesType;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}

	public boolean isScalability() {
		return scalability;
	}

	public void setScalability(boolean scalability) {
		this.scalability = scalability;
	}

	public void setShowWebHomeBtn(int showWebHomeBtn) {
		this.showWebHomeBtn = showWebHomeBtn;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setHomeAction(String homeAction) {
		this.homeAction = homeAction;
	}

	public void setHomeBroadcastAction(String homeBroadcastAction) {
		this.homeBroadcastAction = homeBroadcastAction;
	}

	public void setFavoritesType(int favoritesType) {
		this.favoritesType = favoritesType;
	}
}
