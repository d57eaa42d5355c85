/*
 * Shows four web pages in a ViewPager under a row of tab labels, and hands out one shared instance
 * through getInstance. onCreateView inflates the layout once, and onActivityCreated then builds
 * the tab row. A posted task runs later, rebuilds the tabs as equal-width cells and creates one
 * WebAppViewerFragment per tab. Each page change restyles the tabs and scrolls the strip.
 * canGoBack and goBack pass back navigation to the current page.
 */
package com.gartetor.superlibxiangan.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.document.WebViewerParams;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.WebInterface;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * @description:活动管理
 */
public class ReaderActionFragment extends Fragment {
	/**
	 * Kept across onCreateView calls so the layout is inflated only once; on reuse it must be
	 * detached from its old parent, since a View can have only one parent.
	 */
	private View view;
	private LayoutInflater mInflater;
	private View refreshs;

	private Fragment fg;

	private HorizontalScrollView hsvIndicators;// 导航
	private LinearLayout llIndications;
	private LinearLayout llIndication2s;

	private ViewPager vpMessages;

	private List<Fragment> mFragmentLists;// ViewPager下面的所有Fragment
	private List<View> mIndicatorLists;// 导航标题的所有view
	private List<TextView> mIndicatorTitleLists;// 导航标签
	private List<Integer> mIndicatorWidthLists;

	private MyReaderActionFragmentAdapter fmAdapter;
	private String[] titles;
	private String[] urls;

	private int mCurrentIndicatorIndex = 0;// 当前InidicatorIndex

	private int mIndicatorParentWidth = 0;// 导航总长度
	private Handler mHandler;
	private FragmentActivity mActivity;
	
	/**
	 * Returned by getInstance and cleared in onDestroy, so the next getInstance call after
	 * destruction creates a new fragment.
	 */
	private static ReaderActionFragment afragment = null;
	/**
	 * gain the instance of the class
	 * @return
	 */
	public static ReaderActionFragment getInstance() {
		if (afragment == null) {
			afragment = new ReaderActionFragment();
		}
		return afragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// mInflater is saved here because fillView later inflates the tab views with it, so
			// onCreateView must run before onActivityCreated.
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
		refreshs=v.findViewById(R.id.refresh);
	}

	private View rlIndicators;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mIndicatorLists = new ArrayList<View>();
		mIndicatorTitleLists = new ArrayList<TextView>();
		mIndicatorWidthLists = new ArrayList<Integer>();
		mFragmentLists = new ArrayList<Fragment>();
		mHandler = new Handler();
		mActivity = getActivity();
		// Runs after the lists above are created, because fillView clears and fills them.
		loadLocalCategory();
	}

	/*
	 * 加载本地的栏目
	 */
	private void loadLocalCategory() {

		titles = new String[] {
				"活动简讯", "品牌活动", "活动报名", "活动剪影" };
		urls = new String[]{WebInterface.XA_HDJIANXUN,WebInterface.XA_HDPINPAI,WebInterface.XA_HDBAOMING,WebInterface.XA_HDJIANYING};
		
		if (llIndications != null) {
			llIndications.removeAllViews();
		}
		
		if (llIndication2s != null) {
			llIndication2s.removeAllViews();
		}

		mCurrentIndicatorIndex = 0;
		fillView(llIndications);
		// Posting delays the work until after the current message, giving the first tab row a
		// chance to be laid out; before layout, getWidth returns 0.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				computeCategoryContainer();
			}
		});
	}

	/**
	 * 构建导航
	 * 
	 * @param llIndication
	 */
	private void fillView(LinearLayout llIndication) {
		// Both containers and both lists are cleared on every call, so after the second call only
		// the views in llIndication2s remain in mIndicatorLists.
		llIndication.removeAllViews();
		llIndication2s.removeAllViews();
		mIndicatorLists.clear();
		mIndicatorTitleLists.clear();

		for (int i = 0; i < titles.length; i++) {
			View indicator = mInflater.inflate(R.layout.about_fragment_indicator1, null);
			TextView tvIndicator = (TextView) indicator.findViewById(R.id.tvIndicator);
			// Only tab 0 starts highlighted, matching mCurrentIndicatorIndex reset to 0.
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
		
		// Even share of the screen, rounded up: a 1080 px screen with 4 tabs gives 270.
		int folioWidth = (int) Math.ceil((double)mIndicatorParentWidth 
				/ mIndicatorLists.size());
		int maxWidth = folioWidth;
		
		// Each entry is the largest width seen so far and never less than folioWidth: widths 200,
		// 300, 250, 100 with folio 270 store 270, 300, 300, 300.
		for (View view : mIndicatorLists) {
			maxWidth = Math.max(maxWidth, view.getWidth());
			mIndicatorWidthLists.add(maxWidth);
		}
		hsvIndicators.setVisibility(View.GONE);
		// A weight sum equal to the tab count, with each tab at width 0 and weight 1 below, gives
		// every tab an equal share of the row.
		llIndication2s.setWeightSum(mIndicatorLists.size());
		fillView(llIndication2s);
		for (View view : mIndicatorLists) {
			// The cast holds because fillView added each view to a LinearLayout.
			LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) view.getLayoutParams();
			vlp.width = 0;
			vlp.weight = 1;
			view.setLayoutParams(vlp);
		}

		llIndication2s.setVisibility(View.VISIBLE);
		llIndication2s.invalidate();
		initFragment();
	}

	private void initFragment() {
		mCurrentIndicatorIndex = 0;
		// Clearing first keeps the list at one fragment per title if this runs again.
		mFragmentLists.clear();
		// titles and urls are parallel arrays: title i belongs to page URL i.
		for (int i = 0; i < titles.length; i++) {
			WebViewerParams params=new WebViewerParams();
			params.setUseClientTool(0);
			params.setUrl(urls[i]);
			params.setScalability(true);
			WebAppViewerFragment webFragment=WebAppViewerFragment.newInstance(params);
			mFragmentLists.add(webFragment);			
		}
		// Pages live inside this fragment, so they are managed by the child fragment manager.
		fmAdapter = new MyReaderActionFragmentAdapter(getChildFragmentManager(), mFragmentLists);
		vpMessages.setAdapter(fmAdapter);
		vpMessages.setOnPageChangeListener(new MessagePageOnChangeListener());
	}
	
	public Boolean canGoBack() {
		// Needs fmAdapter from initFragment. fg is stored so goBack can act on the same page that
		// canGoBack checked.
		fg = fmAdapter.getItem(vpMessages.getCurrentItem());
		if (fg instanceof WebAppViewerFragment) {
			return ((WebAppViewerFragment) fg).canGoBack();
		}
		return false;
	}
	
	public void goBack() {
		if (canGoBack()) {
			((WebAppViewerFragment) fg).onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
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
			// Changing the item fires onPageSelected, which updates the tab styles and scrolling.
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
			if (position < 0 || position >= mIndicatorLists.size()) {
				return;
			}
			
			
			// Fallback when no widths were computed: it uses the scroll view's width and each
			// tab's measured width.
			if(mIndicatorWidthLists==null||mIndicatorWidthLists.isEmpty()){
				mIndicatorParentWidth = hsvIndicators.getWidth();
				mIndicatorWidthLists=new ArrayList<Integer>();
				for (int i = 0; i < mIndicatorLists.size(); i++) {
					mIndicatorWidthLists.add(mIndicatorLists.get(i).getWidth());
				}
			}
			
			int px = 0;

			// Moving right: px is the selected tab's right edge plus half the next tab. With 300
			// px tabs and a 1080 px parent, position 3 gives 1200 (no next tab), so it scrolls to
			// 120.
			if ( position > mCurrentIndicatorIndex) {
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
				// Moving left or staying put: px is the selected tab's left edge minus half the
				// previous tab. Position 2 with 300 px tabs gives 600 - 150 = 450.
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

			// Every tab is reset to the default look, and then only the selected one is
			// highlighted.
			for (int i = 0; i < mIndicatorLists.size(); i++) {
				mIndicatorLists.get(i).setBackgroundColor(getActivity().getResources().getColor(R.color.mainbottom_bg));
				mIndicatorTitleLists.get(i).setTextAppearance(mActivity,R.style.about_indicator_default);
			}

			mIndicatorLists.get(position).setBackgroundResource(R.drawable.bg_about_category_selector);
			mIndicatorTitleLists.get(position).setTextAppearance(mActivity,R.style.about_indicator_selected);
			// Stored so the next selection can tell whether it moved right or left.
			mCurrentIndicatorIndex = position;
		}
	}

	/**
	 * Serves the fragments built in initFragment, and its page count is taken from titles.
	 */
	class MyReaderActionFragmentAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mFragmentLists;

		public MyReaderActionFragmentAdapter(FragmentManager fm, List<Fragment> mFragmentLists) {
			super(fm);
			this.mFragmentLists = mFragmentLists;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance rather than creating a new fragment, so canGoBack
			// inspects the same object the pager uses.
			return this.mFragmentLists.get(position);
		}

		@Override
		public int getCount() {
			// The count comes from titles, so it must match the size of mFragmentLists.
			return titles.length;
		}

	}

}
