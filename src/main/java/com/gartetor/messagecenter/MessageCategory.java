/*
 * Read-only value for one message category: numeric id, display name and login flag, Serializable
 * so MessageCenterActivity can pass it in fragment argument bundles.
 */
package com.gartetor.messagecenter;

import java.io.Serializable;

public class MessageCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * 1：需要登录
	 */
	private int needLogin;

	public MessageCategory(int id, String name, int needLogin) {
		this.id = id;
		this.name = name;
		this.needLogin = needLogin;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNeedLogin() {
		return needLogin;
	}
}
