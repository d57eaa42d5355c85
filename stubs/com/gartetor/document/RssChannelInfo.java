package com.gartetor.document;

import java.io.Serializable;

/**
 * Stand-in for the framework's channel: one tile of the subscription grid (an RSS channel or a
 * web app), handed between screens as a Serializable extra.
 */
public class RssChannelInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String channel;
	private String imgUrl;
	private String url;
	private int resourceType;
	private int useClientTool;
	private int needLogin;
	private int available = 1;
	private String msg;
	private int focus;
	private int addState;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public int getUseClientTool() {
		return useClientTool;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}

	public int getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public void setAddState(int addState) {
		this.addState = addState;
	}
}
