/*
 * Shows a row of tab titles above a ViewPager, where each page loads one web address in a
 * WebAppViewerFragment. Once the activity exists, the titles are inflated into a horizontally
 * scrolling strip. A posted task then measures them and either keeps the strip or rebuilds them as
 * a fixed row of equal-width tabs, and after that it builds the pages. Tapping a tab selects its
 * page, and selecting a page highlights its tab and scrolls the strip toward it. canGoBack and
 * goBack let the host send Back to the current page's web history.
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

import java.util.ArrayList;
import java.util.List;

public class AboutXiangTuFragment extends Fragment {

	private View view;
	private HorizontalScrollView hsvIndicator;
	private LinearLayout llIndication;
	private LinearLayout llIndication2;
	private ViewPager vpMessage;
	private MyAboutFragmentAdapter fmAdapter;
	private FragmentActivity mActivity;
	private Handler mHandler;
	private List<Fragment> mFragmentList;

	/**
	 * Index of the highlighted tab; onPageSelected compares the new position with it to choose the
	 * scroll direction.
	 */
	private int mCurrentIndicatorIndex = 0;
	private int mIndicatorParentWidth = 0;
	private LayoutInflater mInflater;

	private List<View> mIndicatorList;
	/**
	 * Pixel widths of the indicators, in tab order, used to work out scroll offsets.
	 */
	private List<Integer> mIndicatorWidthList;
	private List<TextView> mIndicatorTitleList;
	private View rlIndicator;
	private View refresh;
	private String[] titles;
	private String[] urls;
	/**
	 * Page looked up by the latest canGoBack call, which goBack then acts on.
	 */
	private Fragment fg;

    /**
     * One shared instance is returned while its host activity lives, so its cached view and fields
     * carry over between uses; onDestroy clears it.
     */
    private static AboutXiangTuFragment afragment;
    public static AboutXiangTuFragment getInstance(){
        if(afragment==null){
            afragment=new AboutXiangTuFragment();
        }
        return afragment;
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view inflated on the first call is kept and returned again. It is first detached
		// from its old parent, because a view that still has a parent cannot be added to another
		// one.
		if (view != null) {
			ViewGroup viewp = (ViewGroup) view.getParent();
			if (viewp != null) {
				viewp.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.xa_aboutfragment, null);
			injectView(view);
			// Set only on the first inflation; fillView inflates every indicator with it.
			mInflater = inflater;
		}
		return view;
	}

	private void injectView(View view) {
		rlIndicator = view.findViewById(R.id.rlIndicator);
		hsvIndicator = (HorizontalScrollView) view.findViewById(R.id.hsvIndicator);
		llIndication = (LinearLayout) view.findViewById(R.id.llIndication);
		llIndication2 = (LinearLayout) view.findViewById(R.id.llIndication2);
		vpMessage = (ViewPager) view.findViewById(R.id.vpMessage);
		refresh = view.findViewById(R.id.refresh);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mIndicatorList = new ArrayList<View>();
		mIndicatorTitleList = new ArrayList<TextView>();
		mIndicatorWidthList = new ArrayList<Integer>();

		mFragmentList = new ArrayList<Fragment>();
		mHandler = new Handler();
		mActivity = getActivity();
		// Runs after onCreateView, so the views found by injectView and mInflater are already set.
		loadLocalCategory();
	}

	private void loadLocalCategory() {
		titles = new String[] { "翔图简介", "翔图新闻", "翔图公告","入馆须知","办证指南","宗祠文化", "古籍保护", "地图导航","联系我们" };
		// urls must match titles in length and order: index i pairs a tab title with its page URL,
		// and getCount uses titles.length.
		urls=new String[]{WebInterface.XA_INTRODUCTION,WebInterface.XA_NEWS,WebInterface.XA_GG,WebInterface.XA_XUZHI,WebInterface.XA_BZINDICATOR,WebInterface.XA_ZXCULTURE,WebInterface.XA_OLDSPROTECTED,WebInterface.XA_MAP,WebInterface.XA_CONTACTUS};


		if (llIndication != null) {
			llIndication.removeAllViews();
		}
		if (llIndication2 != null) {
			llIndication2.removeAllViews();
		}
		mCurrentIndicatorIndex = 0;
		fillView(llIndication);
		// Posted to run later on the main thread, so the widths read in computeCategoryContainer
		// come from views that have been laid out.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
                computeCategoryContainer();
			}
		});
	}

    public Boolean canGoBack(){
        // The adapter returns the list entry at the current index, so fg is the page now on
        // screen.
        fg=fmAdapter.getItem(vpMessage.getCurrentItem());
        if(fg instanceof WebAppViewerFragment){
            return((WebAppViewerFragment)fg).canGoBack();
        }else{
            return false;
        }
    }

    public void goBack(){
        // canGoBack also sets fg, so onBackPressed reaches the current page only when it reports
        // history to return to.
        if(canGoBack()){
            ((WebAppViewerFragment)fg).onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared instance, so the next getInstance call builds a new fragment.
        afragment = null;
        super.onDestroy();
    }

	/**
	 * 将列表数据填充到布局里
	 */
	private void fillView(LinearLayout llIndication) {
		// Both containers and both view lists are cleared, so after this call mIndicatorList holds
		// only the views placed in the container passed in.
		llIndication.removeAllViews();
		llIndication2.removeAllViews();
		mIndicatorList.clear();
		mIndicatorTitleList.clear();

		for (int i = 0; i < titles.length; i++) {
			View indicator = mInflater.inflate(R.layout.about_fragment_indicator, null);
			TextView tvIndicator = (TextView) indicator.findViewById(R.id.tvIndicator);
			// The first tab starts highlighted, to match mCurrentIndicatorIndex being 0.
			if (i == 0) {
				indicator.setBackgroundResource(R.drawable.bg_about_category_selector);
				tvIndicator.setTextAppearance(mActivity, R.style.about_indicator_selected);
			}
			tvIndicator.setText(titles[i]);

			mIndicatorList.add(indicator);
			mIndicatorTitleList.add(tvIndicator);
			// Each listener keeps its own index i, so a tap selects the page at the same position.
			indicator.setOnClickListener(new IndicatorOnClickListener(i));
			llIndication.addView(indicator);
		}
		llIndication.postInvalidate();
	}

	/**
	 * 判断资源类型的最大宽度，如果没有超过容器宽度，则根据容器宽度平分各栏
	 */
	private void computeCategoryContainer() {
		mIndicatorWidthList.clear();
		mIndicatorParentWidth = hsvIndicator.getWidth();
		// For example, a 720 px strip with 9 tabs gives ceil(80) = 80. If the widest tab is 90 px,
		// the scrolling strip is kept; if it is 70 px, the tabs are split evenly.
		int folioWidth = (int) Math.ceil(mIndicatorParentWidth / (double) mIndicatorList.size());
		int maxWidth = 0;
		for (View view : mIndicatorList) {
			maxWidth = Math.max(maxWidth, view.getWidth());
			// These are the widths of the tabs in the scrolling strip, and onPageSelected later
			// uses them.
			mIndicatorWidthList.add(view.getWidth());
		}
		int totalWidth = maxWidth * mIndicatorList.size();
		if (maxWidth > folioWidth || totalWidth > hsvIndicator.getWidth()) {
			llIndication2.setVisibility(View.GONE);
			hsvIndicator.setVisibility(View.VISIBLE);
			hsvIndicator.invalidate();
		} else {
			hsvIndicator.setVisibility(View.GONE);
			// With a weight sum equal to the tab count, and each tab given width 0 and weight 1,
			// every tab gets 1/n of the row.
			llIndication2.setWeightSum(mIndicatorList.size());
			// Replaces the indicators with new views in the fixed row, so the loop below resizes
			// those new views.
			fillView(llIndication2);
			for (View view : mIndicatorList) {
				LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) view.getLayoutParams();
				vlp.width = 0;
				vlp.weight = 1;
				view.setLayoutParams(vlp);
			}
			llIndication2.setVisibility(View.VISIBLE);
			llIndication2.invalidate();
		}
		// The pages are built only once the tab layout has been chosen.
		initFragment();
	}

	private void initFragment() {
		mCurrentIndicatorIndex = 0;
		mFragmentList.clear();

		// One page is built per title, with urls[i] as that page's address.
		for (int i = 0; i < titles.length; i++) {
			WebViewerParams params = new WebViewerParams();
			params.setUseClientTool(0);
			params.setUrl(urls[i]);
			params.setScalability(true);
			WebAppViewerFragment webFragment = WebAppViewerFragment.newInstance(params);
			mFragmentList.add(webFragment);
		}
		// The child manager is used because the pages live inside this fragment.
		fmAdapter = new MyAboutFragmentAdapter(getChildFragmentManager(), mFragmentList);
		vpMessage.setAdapter(fmAdapter);
		vpMessage.setOnPageChangeListener(new MessagePageOnChangeListener());
	}

	/**
	 * 栏目的点击事件
	 */
	private class IndicatorOnClickListener implements View.OnClickListener {
		private int mPosition;

		IndicatorOnClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			vpMessage.setCurrentItem(mPosition, true);
		}
	}

	/**
	 * ViewPager的滑动事件
	 */
	private class MessagePageOnChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			if (position >= 0 && position < mIndicatorList.size()) {
				// Measures the widths here if computeCategoryContainer has not filled the list
				// yet.
				if (mIndicatorWidthList == null || mIndicatorWidthList.isEmpty()) {
					mIndicatorParentWidth = hsvIndicator.getWidth();
					mIndicatorWidthList = new ArrayList<Integer>();
					for (int i = 0; i < mIndicatorList.size(); i++) {
						mIndicatorWidthList.add(mIndicatorList.get(i).getWidth());
					}
				}
				int px = 0;
				// When moving right, px is the right edge of the selected tab plus half of the
				// next tab, and the strip scrolls until that point sits at its right edge. For
				// example, with 100 px tabs, a 300 px strip and position 4, px is 550, so the
				// strip scrolls to 250.
				if (position > mCurrentIndicatorIndex) {
					for (int i = 0; i <= position; i++) {
						px += mIndicatorWidthList.get(i);
					}
					if (position < mIndicatorList.size() - 1) {
						px += mIndicatorWidthList.get(position + 1) / 2;
					}
					if (px > mIndicatorParentWidth) {
						hsvIndicator.smoothScrollTo(px - mIndicatorParentWidth, 0);
					}
				} else {
					for (int i = 0; i < position; i++) {
						px += mIndicatorWidthList.get(i);
					}
					if (position > 0) {
						px -= mIndicatorWidthList.get(position - 1) / 2;
					}
					if (px < mIndicatorParentWidth) {
						hsvIndicator.smoothScrollTo(px, 0);
					}
				}
				// Every tab is reset to the default look before the selected one is highlighted,
				// so only one tab is highlighted at a time.
				for (int i = 0; i < mIndicatorList.size(); i++) {
					mIndicatorList.get(i).setBackgroundColor(getActivity().getResources().getColor(R.color.mainbottom_bg));
					mIndicatorTitleList.get(i).setTextAppearance(mActivity, R.style.about_indicator_default);
				}
				mIndicatorList.get(position).setBackgroundResource(R.drawable.bg_about_category_selector);
				mIndicatorTitleList.get(position).setTextAppearance(mActivity, R.style.about_indicator_selected);
				// Stored so that the next selection can tell which direction it moves in.
				mCurrentIndicatorIndex = position;
			}
		}

	}

	class MyAboutFragmentAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mFragmentList;

		public MyAboutFragmentAdapter(FragmentManager fm, List<Fragment> mFragmentList) {
			super(fm);
			this.mFragmentList = mFragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			// The count comes from titles, so mFragmentList must hold at least titles.length pages
			// for getItem to succeed.
			return titles.length;
		}

	}
}
