package com.gartetor.school.document;

/**
 * Stand-in for the framework's school record: one library with its addresses, area and city.
 */
public class SchoolInfo {
	private int id;
	private String name;
	private String logoUrl;
	private String opacUrl;
	private String domain;
	private int areaId;
	private int cityId;
	private String shortName;
	private String pinyin;
	private String address;
	private String phone;

	public SchoolInfo(int id, String name, String logoUrl, String opacUrl, String domain, int areaId, int cityId,
			String shortName, String pinyin, String address, String phone) {
		this.id = id;
		this.name = name;
		this.logoUrl = logoUrl;
		this.opacUrl = opacUrl;
		this.domain = domain;
		this.areaId = areaId;
		this.cityId = cityId;
		this.shortName = shortName;
		this.pinyin = pinyin;
		this.address = address;
		this.phone = phone;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getOpacUrl() {
		return opacUrl;
	}

	public String getDomain() {
		return domain;
	}

	public int getAreaId() {
		return areaId;
	}

	public int getCityId() {
		return cityId;
	}

	public String getShortName() {
		return shortName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}
}
