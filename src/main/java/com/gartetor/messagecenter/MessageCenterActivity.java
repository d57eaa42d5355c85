/*
 * Builds a tabbed message center from a string array resource of categories. Each category becomes
 * an equal-width text tab and one ViewPager page holding a MessageListFragment with that category
 * in its arguments. A tab click moves the pager, and every page change runs selectCategory to
 * recolor the tabs. The activity also shows or hides a mask layer on request and forwards its own
 * activity results to every attached fragment.
 */
package com.gartetor.messagecenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;

public class MessageCenterActivity extends RoboFragmentActivity {

	private static final int COLOR_CATEGORY_SELECTED = 0xff1e88e5;
	private static final int COLOR_CATEGORY_NORMAL = 0xff666666;

	private ViewPager mVpMessage;
	private LinearLayout mLlCategory;
	private View mMaskLayer;

	private List<MessageCategory> mCategoryList = new ArrayList<MessageCategory>();
	private List<TextView> mCategoryViews = new ArrayList<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		mVpMessage = (ViewPager) findViewById(R.id.vpMessageCenter);
		mLlCategory = (LinearLayout) findViewById(R.id.llMessageCategory);
		mMaskLayer = findViewById(R.id.flMaskLayer);

		// 每项格式：id|名称|是否需要登录
		for (String item : getResources().getStringArray(R.array.message_categories)) {
			// An entry such as "3|Name|1" gives id 3, name "Name" and needLogin 1; fewer than
			// three parts, or a non-numeric id or flag, throws here and fails onCreate.
			String[] parts = item.split("\\|");
			mCategoryList.add(new MessageCategory(Integer.parseInt(parts[0].trim()), parts[1].trim(),
					Integer.parseInt(parts[2].trim())));
		}

		for (int i = 0; i < mCategoryList.size(); i++) {
			TextView tvCategory = new TextView(this);
			tvCategory.setText(mCategoryList.get(i).getName());
			tvCategory.setGravity(Gravity.CENTER);
			tvCategory.setTextSize(16);
			// The padding is in pixels, while the text size of 16 is in sp.
			tvCategory.setPadding(0, 20, 0, 20);
			tvCategory.setOnClickListener(new CategoryOnClickListener(i));
			// Width 0 with weight 1 splits the bar evenly among the categories.
			mLlCategory.addView(tvCategory, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			mCategoryViews.add(tvCategory);
		}

		mVpMessage.setAdapter(new MessageFragmentPagerAdapter());
		mVpMessage.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectCategory(position);
			}
		});
		// Colors the starting page's tab, because onPageSelected does not fire for the first page.
		selectCategory(mVpMessage.getCurrentItem());
	}

	private void selectCategory(int position) {
		for (int i = 0; i < mCategoryViews.size(); i++) {
			mCategoryViews.get(i).setTextColor(i == position ? COLOR_CATEGORY_SELECTED : COLOR_CATEGORY_NORMAL);
		}
	}

	public void popUpMaskLayer() {
		mMaskLayer.setVisibility(View.VISIBLE);
	}

	public void dismissMaskLayer() {
		mMaskLayer.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 由 Fragment 发起的请求码高位带有 Fragment 序号，super 已经转交；其余的交给各个 Fragment
		if ((requestCode >> 16) == 0 && getSupportFragmentManager().getFragments() != null) {
			// For example 0x10005 >> 16 is 1, so that code is left to super; a code of 5 reaches
			// every non-null attached fragment here.
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	private class CategoryOnClickListener implements View.OnClickListener {
		private int mPosition;

		CategoryOnClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			mVpMessage.setCurrentItem(mPosition, true);
		}
	}

	private class MessageFragmentPagerAdapter extends FragmentPagerAdapter {

		MessageFragmentPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the manager holds no fragment for the
			// position yet, so each page's fragment gets its category once.
			MessageListFragment fragment = new MessageListFragment();
			Bundle args = new Bundle();
			args.putSerializable("category", mCategoryList.get(position));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return mCategoryList.size();
		}
	}
}
