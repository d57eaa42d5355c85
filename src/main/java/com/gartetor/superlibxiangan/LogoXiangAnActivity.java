/*
 * Makes sure the local school and area records for this app exist, building them from string
 * resources and the fixed addresses below, and names the activity the base launch screen starts
 * next. updateSchools checks both stores and calls insertSchoolInfo only when either record is
 * missing.
 */
package com.gartetor.superlibxiangan;

import android.content.Intent;
import android.os.Bundle;

import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.superlibxiangan.ui.XiangAnMainActivity;
import com.gartetor.ui.Logo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LogoXiangAnActivity extends Logo {

	private String LOGO = "/images/logos/schools/12563/logo_phmbl.png";
	private String OPACURL = "http://203.0.113.10:88/sms/opac/search/showiphoneSearch.action";
	private String URL = "203.0.113.10:88";
	private String DOMAIN = "m.portal.example";
	private String BOOK_DOMAIN = "book.m.portal.example";
	private String ENG_DOMAIN = "eng.m.portal.example";
	private String JOUR_DOMAIN = "jour.m.portal.example";
	private String NP_DOMAIN = "newspaper.m.portal.example";
	private String QW_DOMAIN = "qw.m.portal.example";
	private String WAP_DOMAIN = "mc.m.portal.example";
	private SqliteSchoolsDao schoolsDao;
	private SqliteAreaDao areaDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void updateSchools() {
		schoolsDao = SqliteSchoolsDao.getInstance(getApplicationContext());
		areaDao = SqliteAreaDao.getInstance(getApplicationContext());
		// The ids come from string resources and are parsed as ints, so a non-numeric resource
		// throws NumberFormatException. A missing school or a missing area rewrites both records.
		if (!schoolsDao.exist(Integer.parseInt(getResources().getString(R.string.school_id)))
				|| !areaDao.exist(Integer.parseInt(getResources().getString(R.string.area_id)))) {
			insertSchoolInfo();
		}
	}
	
	private void insertSchoolInfo() {
		String domainString = null;
		try {
			domainString = URLEncoder.encode(URL, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		SchoolInfo schoolInfo = new SchoolInfo(Integer.parseInt(getResources().getString(R.string.school_id)),
				getResources().getString(R.string.schoole_name), "http://" + DOMAIN + LOGO, OPACURL, domainString,
				Integer.parseInt(getResources().getString(R.string.area_id)), 
				Integer.parseInt(getResources().getString(R.string.city_id)), "", "", "", "");

		schoolsDao.insertOrUpdate(schoolInfo);

		AreaInfo areaInfo = new AreaInfo(Integer.parseInt(getResources().getString(R.string.area_id)), LOGO,
				getResources().getString(R.string.app_title), DOMAIN, BOOK_DOMAIN, ENG_DOMAIN, JOUR_DOMAIN, NP_DOMAIN, QW_DOMAIN,
				WAP_DOMAIN);
		areaDao.insertOrUpdate(areaInfo);
	}

	@Override
	protected Intent getMainIntent() {
		return new Intent(this, XiangAnMainActivity.class);
	}
}
