package com.gartetor.school.document;

/**
 * Stand-in for the framework's area record: a district portal with its logo and the domains of its services.
 */
public class AreaInfo {
	private int id;
	private String logo;
	private String name;
	private String domain;
	private String bookDomain;
	private String engDomain;
	private String jourDomain;
	private String npDomain;
	private String qwDomain;
	private String wapDomain;

	public AreaInfo(int id, String logo, String name, String domain, String bookDomain, String engDomain,
			String jourDomain, String npDomain, String qwDomain, String wapDomain) {
		this.id = id;
		this.logo = logo;
		this.name = name;
		this.domain = domain;
		this.bookDomain = bookDomain;
		this.engDomain = engDomain;
		this.jourDomain = jourDomain;
		this.npDomain = npDomain;
		this.qwDomain = qwDomain;
		this.wapDomain = wapDomain;
	}

	public int getId() {
		return id;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public String getDomain() {
		return domain;
	}

	public String getBookDomain() {
		return bookDomain;
	}

	public String getEngDomain() {
		return engDomain;
	}

	public String getJourDomain() {
		return jourDomain;
	}

	public String getNpDomain() {
		return npDomain;
	}

	public String getQwDomain() {
		return qwDomain;
	}

	public String getWapDomain() {
		return wapDomain;
	}
}
