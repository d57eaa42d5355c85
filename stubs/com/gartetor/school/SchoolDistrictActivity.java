package com.gartetor.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's school picker: lists the stored schools; a pick saves school and area and opens sign-in.
 */
public class SchoolDistrictActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tvTitle = new TextView(this);
		Intent intent = getIntent();
		tvTitle.setText("选择学校\n" + intent.getAction() + "\n" + intent.getExtras());
		layout.addView(tvTitle);
		final List<SchoolInfo> schools = SqliteSchoolsDao.getInstance(this).getAll();
		List<String> names = new ArrayList<String>();
		for (SchoolInfo school : schools) {
			names.add(school.getName());
		}
		ListView lvSchools = new ListView(this);
		lvSchools.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lvSchools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SchoolInfo school = schools.get(position);
				SaveLoginInfo.saveSchool(SchoolDistrictActivity.this, school.getId(), school.getAreaId());
				startActivity(LoginActivity.newIntent(SchoolDistrictActivity.this));
				finish();
			}
		});
		layout.addView(lvSchools, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}
}
