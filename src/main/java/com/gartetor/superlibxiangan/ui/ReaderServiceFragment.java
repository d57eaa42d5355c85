package com.gartetor.superlibxiangan.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.BaseRoboApplication;
import com.gartetor.document.WebViewerParams;
import com.gartetor.push.PushProxy;
import com.gartetor.school.LoginService;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.WebInterface;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts four web pages in a ViewPager with a tab strip above them. The first page is loaded only
 * once the user is logged in.
 */
public class ReaderServiceFragment extends Fragment {

	private static ReaderServiceFragment afragment = null;

	/**
	 * Hands back the same fragment while its host activity lives; onDestroy lets the next host
	 * get a new one.
	 */
	public static ReaderServiceFragment getInstance() {
		if (afragment == null)
			afragment = new ReaderServiceFragment();
		return afragment;
	}

	private View view, refreshs;
	private FragmentActivity mActivity;
	private Handler mHandler;
	private LayoutInflater mInflater;

	private String[] urls, titles;

	private HorizontalScrollView hsvIndicators;
	private LinearLayout llIndications;
	private LinearLayout llIndication2s;

	private List<View> mIndicatorLists;
	private List<TextView> mIndicatorTitleLists;
	private List<Integer> mIndicatorWidthLists;
	private int mCurrentIndicatorIndex = 0;
	private int mIndicatorParentWidth = 0;
	private int mPreIndicatorIndex = 1;

	private ViewPager vpMessages;
	private List<Fragment> mFragmentLists;
	private MyReaderServiceFragmentAdapter fmAdapter;

	protected LoginServiceConnection loginServiceConn;
	protected LoginService.LoginServiceBinder loginServiceBinder;
	private BaseRoboApplication app;
	private boolean isFirstIn = true;
	private View rlIndicators;
	private Fragment fg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On later calls the view inflated earlier is reused. It must first leave its old parent
		// because a view can have only one parent. mInflater is set only on the first inflate.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		} else {
			view = inflater.inflate(R.layout.xa_aboutfragment, null);
			injectView(view);
			mInflater = inflater;
		}
		return view;
	}

	private void injectView(View v) {
		rlIndicators = v.findViewById(R.id.rlIndicator);
		hsvIndicators = (HorizontalScrollView) v.findViewById(R.id.hsvIndicator);
		llIndications = (LinearLayout) v.findViewById(R.id.llIndication);
		llIndication2s = (LinearLayout) v.findViewById(R.id.llIndication2);
		vpMessages = (ViewPager) v.findViewById(R.id.vpMessage);
		refreshs = v.findViewById(R.id.refresh);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mIndicatorLists = new ArrayList<View>();
		mIndicatorTitleLists = new ArrayList<TextView>();
		mIndicatorWidthLists = new ArrayList<Integer>();
		mFragmentLists = new ArrayList<Fragment>();
		mHandler = new Handler();
		mActivity = getActivity();
		// This needs mInflater from onCreateView and the lists created above, so it has to stay
		// after them.
		loadLocalCategory();

		// 登录设置
		app = (BaseRoboApplication) mActivity.getApplication();
		loginServiceConn = new LoginServiceConnection();
		bindLoginService();
		app.addService(LoginService.ACTION);
	}

	protected void bindLoginService() {
		mActivity.bindService(new Intent(mActivity, LoginService.class), loginServiceConn, Context.BIND_AUTO_CREATE);
	}

	private void loadLocalCategory() {
		// titles holds tab titles and urls holds page URLs as parallel arrays: index i is both tab
		// i and page i.
		titles = new String[] { "一键续借", "借阅榜", "好书推荐", "影视推介" };
		urls = new String[] { WebInterface.XA_XUJIE, WebInterface.XA_JIEYUEBANG, WebInterface.XA_TUIJIAN,
				WebInterface.XA_YINSHI };
		if (llIndications != null) {
			llIndications.removeAllViews();
		}
		if (llIndication2s != null) {
			llIndication2s.removeAllViews();
		}
		mCurrentIndicatorIndex = 0;
		fillView(llIndications);
		// Posted so it runs after the first layout pass. Before that, view widths read as 0.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				computeCategoryContainer();
			}
		});
	}

	private void fillView(LinearLayout llIndication) {
		llIndication.removeAllViews();
		llIndication2s.removeAllViews();
		mIndicatorLists.clear();
		mIndicatorTitleLists.clear();
		for (int i = 0; i < titles.length; i++) {
			View indicator = mInflater.inflate(R.layout.about_fragment_indicator1, null);
			TextView tvIndicator = (TextView) indicator.findViewById(R.id.tvIndicator);
			if (i == 0) {
				indicator.setBackgroundResource(R.drawable.bg_about_category_selector);
				tvIndicator.setTextAppearance(mActivity, R.style.about_indicator_selected);
			}
			tvIndicator.setText(titles[i]);
			mIndicatorLists.add(indicator);
			mIndicatorTitleLists.add(tvIndicator);
			indicator.setOnClickListener(new IndicatorOnClickListener(i));
			llIndication.addView(indicator);
		}
		llIndication.postInvalidate();
	}

	private void computeCategoryContainer() {
		mIndicatorWidthLists.clear();
		mIndicatorParentWidth = DisplayUtil.getScreenWidthInPx(mActivity);
		// Worked example: a 1080 px screen with 4 tabs gives 270 px each. The loop stores a
		// running maximum, so widths 200, 300, 250 become 270, 300, 300.
		int folioWidth = (int) Math.ceil((double) mIndicatorParentWidth / mIndicatorLists.size());
		int maxWidth = folioWidth;
		for (View view : mIndicatorLists) {
			maxWidth = Math.max(maxWidth, view.getWidth());
			mIndicatorWidthLists.add(maxWidth);
		}
		hsvIndicators.setVisibility(View.GONE);

		// The weight sum equals the tab count, and each tab gets width 0 and weight 1, so the tabs
		// share the row equally.
		llIndication2s.setWeightSum(mIndicatorLists.size());
		// This rebuilds the indicators inside the second strip and replaces the contents of
		// mIndicatorLists, so the layout-params loop below sizes the new views.
		fillView(llIndication2s);

		for (View view : mIndicatorLists) {
			LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) view.getLayoutParams();
			vlp.width = 0;
			vlp.weight = 1;
			view.setLayoutParams(vlp);
		}
		llIndication2s.setVisibility(View.VISIBLE);

		llIndication2s.invalidate();

		// fmAdapter and the pager adapter exist only after this posted step has run.
		initFragment();
	}

	private void initFragment() {
		mCurrentIndicatorIndex = 0;
		mFragmentLists.clear();
		for (int i = 0; i < titles.length; i++) {
			WebViewerParams params = new WebViewerParams();
			params.setUseClientTool(0);
			// While logged out, page 0 gets an empty URL. updateUI or onActivityResult swaps in
			// the real page after login.
			if (i == 0) {
				if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
					params.setUrl("");
				} else {
					params.setUrl(urls[i]);
				}
			} else {
				params.setUrl(urls[i]);
			}
			params.setScalability(true);
			WebAppViewerFragment webFragment = WebAppViewerFragment.newInstance(params);
			mFragmentLists.add(webFragment);
		}
		fmAdapter = new MyReaderServiceFragmentAdapter(getChildFragmentManager(), mFragmentLists);
		vpMessages.setAdapter(fmAdapter);
		vpMessages.setOnPageChangeListener(new MessagePageOnChangeListener());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * fg is kept so that goBack can cast and use the same fragment.
	 */
	public Boolean canGoBack() {
		fg = fmAdapter.getItem(vpMessages.getCurrentItem());
		if (fg instanceof WebAppViewerFragment) {
			return ((WebAppViewerFragment) fg).canGoBack();
		} else {
			return false;
		}
	}

	public void goBack() {
		if (canGoBack()) {
			((WebAppViewerFragment) fg).onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with bindService in onActivityCreated and the listener added in
		// onServiceConnected.
		mActivity.unbindService(loginServiceConn);
		if (loginServiceBinder != null) {
			loginServiceBinder.removeLoginStateListener(loginStateListener);
		}
		afragment = null;
		super.onDestroy();
	}

	private class IndicatorOnClickListener implements View.OnClickListener {
		private int mPosition;

		IndicatorOnClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			vpMessages.setCurrentItem(mPosition, true);
		}
	}

	private class MessagePageOnChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position >= 0 && position < mIndicatorLists.size()) {
				// Used when widths were never computed; it falls back to the views' measured
				// widths.
				if (mIndicatorWidthLists == null || mIndicatorWidthLists.isEmpty()) {
					mIndicatorParentWidth = hsvIndicators.getWidth();

					mIndicatorWidthLists = new ArrayList<Integer>();
					for (int i = 0; i < mIndicatorLists.size(); i++) {
						mIndicatorWidthLists.add(mIndicatorLists.get(i).getWidth());
					}
				}

				// Moving right, px is the right edge of the selected tab plus half of the next
				// one, and the strip scrolls until that point meets its right edge. Example:
				// widths 270, parent 1080, selecting 2 gives 810 + 135 = 945, so there is no
				// scroll.
				int px = 0;
				if (position > mCurrentIndicatorIndex) {
					for (int i = 0; i <= position; i++) {
						px += mIndicatorWidthLists.get(i);
					}
					if (position < mIndicatorLists.size() - 1) {
						px += mIndicatorWidthLists.get(position + 1) / 2;
					}
					if (px > mIndicatorParentWidth) {
						hsvIndicators.smoothScrollTo(px - mIndicatorParentWidth, 0);
					}
				} else {
					// Moving left, px is the left edge of the selected tab minus half of the
					// previous one, and it is scrolled to the left edge.
					for (int i = 0; i < position; i++) {
						px += mIndicatorWidthLists.get(i);
					}
					if (position > 0) {
						px -= mIndicatorWidthLists.get(position - 1) / 2;
					}

					if (px < mIndicatorParentWidth) {
						hsvIndicators.smoothScrollTo(px, 0);
					}
				}

				// Every tab is reset to the default look before the selected one is highlighted.
				for (int i = 0; i < mIndicatorLists.size(); i++) {
					mIndicatorLists.get(i).setBackgroundColor(getActivity().getResources().getColor(R.color.mainbottom_bg));
					mIndicatorTitleLists.get(i).setTextAppearance(mActivity, R.style.about_indicator_default);
				}
				mIndicatorLists.get(position).setBackgroundResource(R.drawable.bg_about_category_selector);
				mIndicatorTitleLists.get(position).setTextAppearance(mActivity, R.style.about_indicator_selected);
				mCurrentIndicatorIndex = position;
				/***************** 登录设置 ****************/
				if (position == 0 && loginServiceBinder != null
						&& loginServiceBinder.checkNeedLogin(getActivity(), XiangAnMainActivity.LOGIN_CODE_FROM_SERVICE)) {
				} else {
					// When checkNeedLogin returns true for tab 0, this is left unchanged. A
					// cancelled login then sends the pager back to the last tab that did not need
					// login.
					mPreIndicatorIndex = position;
				}
				/***************** /登录设置 ****************/
			}
		}
	}

	class MyReaderServiceFragmentAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mFragmentLists;

		public MyReaderServiceFragmentAdapter(FragmentManager fm, List<Fragment> fragmentsList) {
			super(fm);
			mFragmentLists = fragmentsList;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentLists.get(position);
		}

		@Override
		public int getCount() {
			// This must match mFragmentLists.size(); initFragment creates one page per title.
			return titles.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page, so a fragment swapped
			// in at index 0 is actually shown.
			return PagerAdapter.POSITION_NONE;
		}

	}

	class LoginServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
			loginServiceBinder.addLogoinStateListener(loginStateListener);

			// The login check on connect runs only on the first connection.
			if (isFirstIn) {
				if (loginServiceBinder != null) {
					loginServiceBinder.checkNeedLogin(mActivity, XiangAnMainActivity.LOGIN_CODE_FROM_SERVICE);
				}
				isFirstIn = false;
			}

			if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_OFFLINE) {
				loginServiceBinder.checkNeedLogin(mActivity, false);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	private LoginStateListener loginStateListener = new LoginStateListener() {
		@Override
		public void onCompeleteInfoDialogDismiss(int accountType) {
		}

		@Override
		public void loginStart(int accountType) {
		}

		@Override
		public void loginFinish(int accountType) {
			PushProxy.getInstance().addClient(mActivity);
		}

		@Override
		public void updateUI(int accountType) {
			mPreIndicatorIndex = 0;
			WebViewerParams params = new WebViewerParams();
			params.setUseClientTool(0);
			params.setUrl(urls[0]);
			params.setScalability(true);
			WebAppViewerFragment webFragment = WebAppViewerFragment.newInstance(params);
			// The old page 0 is removed and the new one inserted at index 0, so the other pages
			// keep their positions.
			mFragmentLists.remove(0);
			mFragmentLists.add(0, webFragment);
			fmAdapter.notifyDataSetChanged();
			vpMessages.setCurrentItem(0, true);
		}

		@Override
		public void loginError(int accountType, String mess) {
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is the result of the login started with LOGIN_CODE_FROM_SERVICE. Success reloads
		// page 0 with its real URL; anything else returns to the previous tab.
		if (requestCode == XiangAnMainActivity.LOGIN_CODE_FROM_SERVICE) {
			if (resultCode == Activity.RESULT_OK) {
				mPreIndicatorIndex = 0;
				WebViewerParams params = new WebViewerParams();
				params.setUseClientTool(0);
				params.setUrl(urls[0]);
				params.setScalability(true);
				WebAppViewerFragment webFragment = WebAppViewerFragment.newInstance(params);
				mFragmentLists.remove(0);
				mFragmentLists.add(0, webFragment);
				fmAdapter.notifyDataSetChanged();
				vpMessages.setCurrentItem(0, true);
			} else {
				vpMessages.setCurrentItem(mPreIndicatorIndex, true);
			}
		}
	}

}
