/*
 * Hosts the main screen: a bottom bar of five tabs and one content frame that shows the matching
 * tab fragment. Tab fragments come from each class's getInstance and sit in mFragments by tab
 * index. Switching hides the current fragment and shows or adds the next, so each tab keeps its
 * state. Activity results go to the tab fragments and their direct children, and the back key
 * tries a visible child, then the current tab's history, then the default.
 */
package com.gartetor.superlibxiangan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.myinterface.OnBackPressedInterface;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.widget.SelectBar4MenuOnMain;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部五个标签，中间为首页
 */
public class XiangAnMainActivity extends DefaultActivity implements SelectBar4MenuOnMain.SelectedViewOnClickCallBack {

	public static final int LOGIN_CODE = 0x101;
	public static final int LOGIN_CODE_FROM_SERVICE = 0x102;
	public static final int LOGIN_CODE_FROM_DATA = 0x103;
	public static final int LOGIN_CODE_FROM_DATA_1 = 0x104;
	public static final int LOGIN_CODE_FROM_DATA_2 = 0x105;

	private static final int HOME_INDEX = 2;

	private SelectBar4MenuOnMain mSelectBar;
	private List<View> mTabViews = new ArrayList<View>();
	private Fragment[] mFragments;
	private int mCurrentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xa_main_activity);
		// The array order must match the tab indexes given to the bar below, with the home
		// fragment at HOME_INDEX 2.
		mFragments = new Fragment[] { ReaderServiceFragment.getInstance(), ReaderActionFragment.getInstance(),
				XiangAnMainFragment.getInstance(), DataResourceFragment.getInstance(), AboutXiangTuFragment.getInstance() };
		mSelectBar = (SelectBar4MenuOnMain) findViewById(R.id.selectBar);
		mSelectBar.addChild(0, "读者服务", this);
		mSelectBar.addChild(1, "读者活动", this);
		mSelectBar.addImgViewChild(HOME_INDEX, R.drawable.home1, this);
		mSelectBar.addChild(3, "数字资源", this);
		mSelectBar.addChild(4, "关于翔图", this);
		LinearLayout container = mSelectBar.getContainer();
		// Only LinearLayout children count as tabs, and showTab uses their order here as the tab
		// index.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof LinearLayout) {
				mTabViews.add(container.getChildAt(i));
			}
		}
		showTab(HOME_INDEX);
	}

	@Override
	public void onClickCallBack(View view) {
		int index = mTabViews.indexOf(view);
		if (index >= 0) {
			showTab(index);
		}
	}

	private void showTab(int index) {
		// The highlight is updated even for the current tab; only the transaction is skipped.
		mSelectBar.changeSelectedView(mTabViews.get(index));
		if (index == mCurrentIndex) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// On the first call mCurrentIndex is -1, so nothing is hidden.
		if (mCurrentIndex >= 0) {
			ft.hide(mFragments[mCurrentIndex]);
		}
		Fragment fragment = mFragments[index];
		// The first visit adds the fragment; later visits show the hidden instance, keeping its
		// views and state.
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.flContent, fragment);
		}
		ft.commit();
		mCurrentIndex = index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dispatchActivityResult(getSupportFragmentManager(), requestCode, resultCode, data, true);
	}

	// Only the tabs and their direct children: getChildFragmentManager() on a pager's page would give it a child
	// manager that outlives its removal, and re-adding that page instance then fails with "No activity".
	private void dispatchActivityResult(FragmentManager fm, int requestCode, int resultCode, Intent data, boolean children) {
		List<Fragment> fragments = fm.getFragments();
		if (fragments == null) {
			return;
		}
		// Iterates over a copy because a fragment handling the result may add or remove fragments
		// and change the manager's list.
		for (Fragment fragment : new ArrayList<Fragment>(fragments)) {
			if (fragment != null && fragment.isAdded()) {
				fragment.onActivityResult(requestCode, resultCode, data);
				if (children) {
					dispatchActivityResult(fragment.getChildFragmentManager(), requestCode, resultCode, data, false);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// mCurrentIndex is at least 0 here, because onCreate always shows the home tab.
		Fragment current = mFragments[mCurrentIndex];
		List<Fragment> children = current.getChildFragmentManager().getFragments();
		if (children != null) {
			for (Fragment child : children) {
				// Both visibility checks must hold, so a child that is added but hidden, or
				// flagged not user-visible, is skipped.
				if (child instanceof OnBackPressedInterface && child.isVisible() && child.getUserVisibleHint()
						&& ((OnBackPressedInterface) child).onBackPressed()) {
					return;
				}
			}
		}
		if (current instanceof ReaderServiceFragment && ((ReaderServiceFragment) current).canGoBack()) {
			((ReaderServiceFragment) current).goBack();
		} else if (current instanceof ReaderActionFragment && ((ReaderActionFragment) current).canGoBack()) {
			((ReaderActionFragment) current).goBack();
		} else if (current instanceof DataResourceFragment && ((DataResourceFragment) current).canGoBack()) {
			((DataResourceFragment) current).goBack();
		} else if (current instanceof AboutXiangTuFragment && ((AboutXiangTuFragment) current).canGoBack()) {
			((AboutXiangTuFragment) current).goBack();
		} else {
			// The home fragment is not checked above, so on that tab the default back behaviour
			// runs once no child has consumed the key.
			super.onBackPressed();
		}
	}
}
