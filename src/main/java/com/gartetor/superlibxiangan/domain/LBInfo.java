/*
 * Plain carousel entry holding a string id, image URL and title, each exposed by a getter and
 * setter, with no checks on any field.
 */
package com.gartetor.superlibxiangan.domain;

/**
 * 轮播图信息
 */
public class LBInfo {
	private String id;
	private String imgUrl;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
