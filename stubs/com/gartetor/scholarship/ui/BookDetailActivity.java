package com.gartetor.scholarship.ui;

import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.ui.StubScreen;

/**
 * Stand-in for the scholarship module's book details (with its extra keys): shows its title and what it was given.
 */
public class BookDetailActivity extends DefaultActivity {
	public static final String D = "BookDetailActivity_d";
	public static final String DX_NUMBER = "BookDetailActivity_dxNumber";
	public static final String LANGUAGE = "BookDetailActivity_languageChinese";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StubScreen.show(this, "图书详情");
	}
}
