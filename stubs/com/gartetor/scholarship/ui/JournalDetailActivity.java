package com.gartetor.scholarship.ui;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.ui.StubScreen;

/**
 * Stand-in for the scholarship module's journal details (with its extra keys): shows its title and what it was given.
 */
public class JournalDetailActivity extends DefaultActivity {
	public static final String D = "JournalDetailActivity_d";
	public static final String DX_NUMBER = "JournalDetailActivity_dxNumber";
	public static final String KEY_FROM_WHERE = "JournalDetailActivity_fromWhere";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "期刊详情");
	}
}
