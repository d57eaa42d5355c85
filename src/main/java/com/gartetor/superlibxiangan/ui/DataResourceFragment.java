/*
 * Shows seven category tabs above a ViewPager of child pages, and gates some pages behind login
 * through a bound LoginService. onActivityCreated builds the tab views and then posts a measuring
 * pass. That pass picks either the scrolling tab strip or an equal-width strip, and then builds
 * the page fragments and adapter. Selecting a page restyles and scrolls the tabs, and for pages 1,
 * 2 and 5 asks the login binder whether login is needed. onActivityResult then swaps in logged-in
 * pages or returns to the last accepted page. titles, urls, the fragment list and the indicator
 * lists share indexes 0 to 6.
 */
package com.gartetor.superlibxiangan.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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

import com.gartetor.BaseRoboApplication;
import com.gartetor.document.WebViewerParams;
import com.gartetor.push.PushProxy;
import com.gartetor.school.LoginService;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.WebInterface;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.util.Md5Util;

import java.util.ArrayList;
import java.util.List;

public class DataResourceFragment extends Fragment{
	private FragmentActivity mActivity;
	/**
	 * Last page accepted without a pending login; onActivityResult returns the pager here when a
	 * login is not completed.
	 */
	private int mPreIndicatorIndex;
	/**
	 * Page highlighted last; onPageSelected compares the new position with it to choose the scroll
	 * direction.
	 */
	private int mCurrentIndicatorIndex = 0;
	private int mIndicatorParentWidth = 0;
	private ViewPager vpMessage;
	private List<View> mIndicatorList;
	private List<Fragment> mFragmentList;
	private List<TextView> mIndicatorTitleList;
	/**
	 * Measured width of each indicator, in the same order as mIndicatorList; onPageSelected sums
	 * these to find scroll offsets.
	 */
	private List<Integer> mIndicatorWidthList;
	private HorizontalScrollView hsvIndicator;
	private LinearLayout llIndication;
	private LinearLayout llIndication2;
	private MyDataFragmentAdapter fmAdapter;
	private View view;
	/**
	 * Shared instance handed out by getInstance; onDestroy clears it so the next call creates a
	 * fresh fragment.
	 */
	private static DataResourceFragment afragment;
	private Handler mHandler;
	private BaseRoboApplication app;
	private View rlIndicator;
	private View refresh;
    private LayoutInflater mInflater;
	// 加载分类数据
	private String[] titles;
	private String[] urls;
	/**
	 * Browser intent for page 5, held while a login is pending and started only after a successful
	 * LOGIN_CODE_FROM_DATA result.
	 */
	private Intent intent;
	protected LoginService.LoginServiceBinder loginServiceBinder;
	protected LoginServiceConnection loginServiceConn;
	
	/**
	 * Page found by canGoBack; goBack reuses it instead of looking it up again.
	 */
	private Fragment fg;
	
	public static DataResourceFragment getInstance() {
		if (afragment == null) {
			afragment = new DataResourceFragment();
		}
		return afragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The inflated view is kept across calls, so it must be detached from its old parent
        // first, because a view can have only one parent.
        if (view != null){  
            ViewGroup parent = (ViewGroup) view.getParent();  
            if (parent != null){  
                parent.removeView(view);  
            }  
        }else{  
            view = inflater.inflate(R.layout.xa_aboutfragment, null);
            injectView(view);
            // fillView inflates with this inflater; it is set here because onCreateView runs
            // before onActivityCreated, which calls loadLocalCategory.
            mInflater=inflater;
        }
        return view;  
	}
	
	@Override
	public void onDestroy() {
		// Undoes the binding made in bindLoginService and drops the listener, so the service no
		// longer calls into a destroyed fragment.
		mActivity.unbindService(loginServiceConn);
		if (loginServiceBinder != null) {
			loginServiceBinder.removeLoginStateListener(loginStateListener);
		}
		afragment = null;
		super.onDestroy();
	}

	private void injectView(View view) {
		rlIndicator = view.findViewById(R.id.rlIndicator);
		
		hsvIndicator = (HorizontalScrollView) view.findViewById(R.id.hsvIndicator);
        llIndication = (LinearLayout) view.findViewById(R.id.llIndication);
        llIndication2 = (LinearLayout) view.findViewById(R.id.llIndication2);
        vpMessage = (ViewPager) view.findViewById(R.id.vpMessage);
        refresh= view.findViewById(R.id.refresh);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The lists are created before loadLocalCategory, because fillView clears and fills them.
		mIndicatorList = new ArrayList<View>();
		mIndicatorTitleList = new ArrayList<TextView>();
		mIndicatorWidthList = new ArrayList<Integer>();
		mFragmentList = new ArrayList<Fragment>();
		mHandler = new Handler();
		// mActivity must be set before loadLocalCategory, which reads the saved login mode and
		// credentials through it.
		mActivity = getActivity();
		loadLocalCategory();
		
		app = (BaseRoboApplication) mActivity.getApplication();
		loginServiceConn = new LoginServiceConnection();
		bindLoginService();
		app.addService(LoginService.ACTION);
	}
	
	protected void bindLoginService() {
		mActivity.bindService(new Intent(mActivity, LoginService.class),
				loginServiceConn, Context.BIND_AUTO_CREATE);
	}

	// 本地加载分类数据
	private void loadLocalCategory() {
		// titles and urls are parallel arrays, one entry per tab; initFragment reads urls only
		// from index 2 upward, and index 5 gets an empty url.
		titles = new String[] { "数字阅读", "学术资源","翔图数据库", "地方文献", "文化共享", "博看期刊", "联合体资源" };
		urls = new String[] { "", "", WebInterface.XA_DATABASE, WebInterface.XA_WENXIAN,
				WebInterface.XA_SHARE, "","" };
		// The url for tab 6 depends on login mode: when not logged in it is XA_XIAMEN, otherwise
		// XA_XIAMEN_1 formatted with the username and the password passed through strToMd5_32.
		if(SaveLoginInfo.getMode(mActivity)==SaveLoginInfo.UNLOGIN){
			urls[6]=WebInterface.XA_XIAMEN;
		}else{
			urls[6]=String.format(WebInterface.XA_XIAMEN_1, SaveLoginInfo.getUsername(mActivity),Md5Util.strToMd5_32(SaveLoginInfo.getPassword(mActivity)));
		}
		

		if (llIndication != null) {
			llIndication.removeAllViews();
		}
		if (llIndication2 != null) {
			llIndication2.removeAllViews();
		}
		mCurrentIndicatorIndex = 0;
		

		// Tabs go into the scrolling strip first so their natural widths can be measured.
		fillView(llIndication);
		

		// Posting defers measurement until after layout, since getWidth returns 0 before a view is
		// laid out; the pager is built only inside this runnable.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				computeCategoryContainer();
			}
		});
	}
	
	/**
	 * Rebuilds the tab views in the given strip, one per title, with tab 0 styled as selected;
	 * each tab's click selects its page.
	 */
	private void fillView(LinearLayout llIndication) {
		llIndication.removeAllViews();
		llIndication2.removeAllViews();
		mIndicatorList.clear();
		mIndicatorTitleList.clear();
		for (int i = 0; i < titles.length; i++) {
			View indicator = mInflater.inflate(R.layout.about_fragment_indicator, null);
			TextView tvIndicator = (TextView) indicator.findViewById(R.id.tvIndicator);
			if (i == 0) {
				indicator.setBackgroundResource(R.drawable.bg_about_category_selector);
				tvIndicator.setTextAppearance(mActivity, R.style.about_indicator_selected);
			}
			tvIndicator.setText(titles[i]);
			
			mIndicatorList.add(indicator);
			mIndicatorTitleList.add(tvIndicator);
			indicator.setOnClickListener(new IndicatorOnClickListener(i));
			llIndication.addView(indicator);
		}
		llIndication.postInvalidate();
	}
	
	
	private void computeCategoryContainer() {
		mIndicatorWidthList.clear();
		mIndicatorParentWidth = hsvIndicator.getWidth();
		// Example: a 700 px strip with 7 tabs gives 100 px per tab. Widest tab 90 px gives a total
		// of 630 ≤ 700, so the tabs share the width equally. Widest tab 110 px gives 770, so the
		// scrolling strip stays.
		int folioWidth = (int) Math.ceil((double) mIndicatorParentWidth
				/ mIndicatorList.size());
		int maxWidth = 0;
		for (View view : mIndicatorList) {
			maxWidth = Math.max(maxWidth, view.getWidth());
			// Widths are taken from the scrolling strip's views before any refill.
			mIndicatorWidthList.add(view.getWidth());
		}
		int totalWidth = maxWidth * mIndicatorList.size();

		if (maxWidth <= folioWidth && totalWidth <= hsvIndicator.getWidth()) {
			hsvIndicator.setVisibility(View.GONE);
			llIndication2.setWeightSum(mIndicatorList.size());
			// Refilling replaces the views in mIndicatorList with new ones in llIndication2, so
			// the layout params changed below belong to those new views.
			fillView(llIndication2);
			for (View view : mIndicatorList) {
				LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) view
						.getLayoutParams();
				// Zero width with weight 1 against a weight sum equal to the tab count gives every
				// tab the same share of the row.
				vlp.width = 0;
				vlp.weight = 1;
				view.setLayoutParams(vlp);
			}
			llIndication2.setVisibility(View.VISIBLE);
			llIndication2.invalidate();
		} else {
			llIndication2.setVisibility(View.GONE);
			hsvIndicator.setVisibility(View.VISIBLE);
			hsvIndicator.invalidate();
		}
		
		// Pages are created only after the tabs are measured, so the adapter does not exist before
		// this posted call runs.
		initFragment();
	}
	

	private class IndicatorOnClickListener implements View.OnClickListener {

		private int mPosition;

		IndicatorOnClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// Only changes the page; restyling, scrolling and login checks all happen in
			// onPageSelected.
			vpMessage.setCurrentItem(mPosition, true);
		}
	}
	 
	
	private void initFragment() {

		// Resets the highlighted index, because the new adapter starts at page 0.
		mCurrentIndicatorIndex = 0;
		mFragmentList.clear();
		for (int i = 0; i < titles.length; i++) {
			if (i == 0) {
				Fragment sFragment=SubscriptionFragment2.newInstance();
				mFragmentList.add(sFragment);
			} else if (i == 1) {
				// Page 1 is a web viewer without a url when not logged in, and a
				// ResourceChannelFragment otherwise.
				if(SaveLoginInfo.getMode(mActivity)==SaveLoginInfo.UNLOGIN){
					WebViewerParams params = new WebViewerParams();
					params.setUseClientTool(0);
					params.setScalability(true);
					Fragment webFragment = WebAppViewerFragment
							.newInstance(params);
					mFragmentList.add(webFragment);
				}else{
				    Fragment rcFragment=ResourceChannelFragment.newInstance();
					mFragmentList.add(rcFragment);
				}
			} else {
				WebViewerParams params = new WebViewerParams();
				params.setUseClientTool(0);
				if(i == 2){
					// Page 2 gets an empty url until logged in; onActivityResult later replaces it
					// with one loading urls[2].
					if(SaveLoginInfo.getMode(mActivity)==SaveLoginInfo.UNLOGIN){
						params.setUrl("");
					}else{
						params.setUrl(urls[2]);
					}
				}else{
					params.setUrl(urls[i]);
				}
				
				params.setScalability(true);
				Fragment webFragment = WebAppViewerFragment.newInstance(params);
				mFragmentList.add(webFragment);
			}
		}

		// The adapter holds the same list object, so fragments replaced in onActivityResult show
		// up after notifyDataSetChanged.
		fmAdapter = new MyDataFragmentAdapter(
				getChildFragmentManager(),
				mFragmentList);
		vpMessage.setAdapter(fmAdapter);
		vpMessage.setOnPageChangeListener(new MessagePageOnChangeListener());
	}
	
	class MyDataFragmentAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mFragmentList;

		public MyDataFragmentAdapter(FragmentManager fm, List<Fragment> mFragmentList) {
			super(fm);
			this.mFragmentList = mFragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			// The count comes from titles, not from the fragment list, so the list must keep
			// exactly one fragment per title.
			return titles.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and re-request every page on
			// notifyDataSetChanged, which is how replaced fragments get displayed.
			return POSITION_NONE;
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
			if (position < 0 || position >= mIndicatorList.size()) {
				return;
			}
			// Rebuilds the width list if the page changes before measurement has filled it.
			if (mIndicatorWidthList == null || mIndicatorWidthList.isEmpty()) {
				mIndicatorParentWidth = hsvIndicator.getWidth();
				mIndicatorWidthList = new ArrayList<Integer>();
				for (int i = 0; i < mIndicatorList.size(); i++) {
					mIndicatorWidthList.add(mIndicatorList.get(i).getWidth());
				}
			}
			int px = 0;
			if (position > mCurrentIndicatorIndex) {
				// Moving forward, the right edge of the selected tab plus half of the next tab is
				// scrolled to the strip's right edge. Example: 100 px tabs, 350 px strip, position
				// 3: 400 + 50 = 450 > 350, so the strip scrolls to 100.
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
				// Moving back, the left edge of the selected tab minus half of the previous tab
				// becomes the scroll offset. Example: 100 px tabs, position 2: 200 − 50 = 150,
				// which is under 350, so the strip scrolls to 150.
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
			// Every tab is reset to the default style before the selected one is highlighted.
			for (int i = 0; i < mIndicatorList.size(); i++) {
				mIndicatorList.get(i).setBackgroundColor(getActivity().getResources().getColor(R.color.mainbottom_bg));
				mIndicatorTitleList.get(i).setTextAppearance(mActivity, R.style.about_indicator_default);
			}
			mIndicatorList.get(position).setBackgroundResource(R.drawable.bg_about_category_selector);
			mIndicatorTitleList.get(position).setTextAppearance(mActivity, R.style.about_indicator_selected);
			// Set before the login checks, so the next scroll direction uses this page even if
			// login interrupts it.
			mCurrentIndicatorIndex = position;
			
			// 切换到某个Fragment时,查看是否需要登录,需要登录时不更新mPreIndicatorIndex
			if (position == 5) {
				// Page 5 opens XA_BOOKAN outside the app. If login is needed, the intent is stored
				// and the method returns early, so mPreIndicatorIndex keeps the earlier page.
				Intent intentBK = new Intent(Intent.ACTION_VIEW);
				intentBK.setData(Uri.parse(WebInterface.XA_BOOKAN));
				intentBK.addCategory(Intent.CATEGORY_BROWSABLE);
					
				if (loginServiceBinder != null) {
					if (loginServiceBinder.checkNeedLogin(getActivity(),
							XiangAnMainActivity.LOGIN_CODE_FROM_DATA)) {
						intent = intentBK;
						return;
					}
				}
				startActivity(intentBK);
				mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}else if(position == 2){
				// Pages 2 and 1 only check login; their different request codes tell
				// onActivityResult which page to rebuild and show.
				if (loginServiceBinder != null) {
					if (loginServiceBinder.checkNeedLogin(getActivity(),
							XiangAnMainActivity.LOGIN_CODE_FROM_DATA_1)) {
					
					return;
					}
				}
			}else if(position == 1){
				if (loginServiceBinder != null) {
					if (loginServiceBinder.checkNeedLogin(getActivity(),
							XiangAnMainActivity.LOGIN_CODE_FROM_DATA_2)) {
					
					return;
					}
				}
			}
			// 记录当前页,登录未成功时跳回该页
			mPreIndicatorIndex = position;
		}
	}

	public Boolean canGoBack(){
		// Only web viewer pages can go back; this needs initFragment to have created fmAdapter.
		fg=fmAdapter.getItem(vpMessage.getCurrentItem());
		if(fg instanceof WebAppViewerFragment){
			return ((WebAppViewerFragment) fg).canGoBack();
		}
		return false;
	}
	public void goBack(){
		// When canGoBack is true it has just stored a WebAppViewerFragment in fg, which makes the
		// cast valid.
		if(canGoBack()){
			((WebAppViewerFragment) fg).onBackPressed();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any successful result, whatever its request code, rebuilds page 6 with the
		// credential-bearing url.
		if(resultCode == Activity.RESULT_OK){
    		urls[6]=String.format(WebInterface.XA_XIAMEN_1, SaveLoginInfo.getUsername(mActivity),Md5Util.strToMd5_32(SaveLoginInfo.getPassword(mActivity)));
			WebViewerParams params = new WebViewerParams();
			params.setUseClientTool(0);
			params.setUrl(urls[6]);
			params.setScalability(true);
			Fragment webFragment = WebAppViewerFragment.newInstance(params);
			// Removing and then inserting at the same index keeps the list at seven pages in tab
			// order.
			mFragmentList.remove(6);
			mFragmentList.add(6, webFragment);
    	}
		if(requestCode ==  XiangAnMainActivity.LOGIN_CODE_FROM_DATA){
			if(resultCode == Activity.RESULT_OK){
				//登录成功
				mPreIndicatorIndex = 5;
				
				// After a login from page 5, pages 1 and 2 are replaced with their logged-in
				// versions before the stored browser intent is started.
				Fragment rcFragment=ResourceChannelFragment.newInstance();
				mFragmentList.remove(1);
				mFragmentList.add(1, rcFragment);
				
				WebViewerParams params = new WebViewerParams();
				params.setUseClientTool(0);
				params.setUrl(urls[2]);
				params.setScalability(true);
				Fragment webFragment = WebAppViewerFragment.newInstance(params);
				mFragmentList.remove(2);
				mFragmentList.add(2, webFragment);
				
				fmAdapter.notifyDataSetChanged();
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
				intent = null;
			}else{
				//登录未成功
				intent = null;
				// A login that is not completed returns to the last page accepted before the login
				// prompt.
				vpMessage.setCurrentItem(mPreIndicatorIndex, true);
			}
		}else if(requestCode == XiangAnMainActivity.LOGIN_CODE_FROM_DATA_1){
			if(resultCode == Activity.RESULT_OK){
				// After a login from page 2, the same replacement runs and the pager returns to
				// page 2.
				mPreIndicatorIndex = 2;
				
				Fragment rcFragment=ResourceChannelFragment.newInstance();
				mFragmentList.remove(1);
				mFragmentList.add(1, rcFragment);
				
				WebViewerParams params = new WebViewerParams();
				params.setUseClientTool(0);
				params.setUrl(urls[2]);
				params.setScalability(true);
				Fragment webFragment = WebAppViewerFragment.newInstance(params);
				mFragmentList.remove(2);
				mFragmentList.add(2, webFragment);
				fmAdapter.notifyDataSetChanged();
				
				vpMessage.setCurrentItem(2, true);
			}else{
				vpMessage.setCurrentItem(mPreIndicatorIndex, true);
			}
		}else if(requestCode == XiangAnMainActivity.LOGIN_CODE_FROM_DATA_2){
			if(resultCode == Activity.RESULT_OK){
				// After a login from page 1, the same two pages are replaced and the pager returns
				// to page 1.
				mPreIndicatorIndex = 1;
				
				WebViewerParams params = new WebViewerParams();
				params.setUseClientTool(0);
				params.setUrl(urls[2]);
				params.setScalability(true);
				Fragment webFragment = WebAppViewerFragment.newInstance(params);
				mFragmentList.remove(2);
				mFragmentList.add(2, webFragment);
				
				Fragment rcFragment=ResourceChannelFragment.newInstance();
				mFragmentList.remove(1);
				mFragmentList.add(1, rcFragment);
				
				fmAdapter.notifyDataSetChanged();
				vpMessage.setCurrentItem(1, true);
			}else{
				vpMessage.setCurrentItem(mPreIndicatorIndex, true);
			}
		}
	}
	

	/**
	 * 登录状态改变监听
	 */
	private LoginStateListener loginStateListener = new LoginStateListener() {

		@Override
		public void loginStart(int accountId) {
		}

		@Override
		public void loginFinish(int accountId) {
		    // Only login completion has an effect: it registers the activity with PushProxy.
		    PushProxy.getInstance().addClient(mActivity);
		}

		@Override
		public void updateUI(int accountId) {
		}

		@Override
		public void loginError(int accountId, String errorMsg) {
		}

		@Override
		public void onCompeleteInfoDialogDismiss(int accountId) {
		}
		
	};
	
	/**
	 * 登录服务连接
	 */
	class LoginServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is kept for the login checks in onPageSelected; until it connects those
			// checks are skipped.
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
			loginServiceBinder.addLogoinStateListener(loginStateListener);
			
			// Only in offline-login mode is the service asked to check login as soon as it
			// connects.
			if(SaveLoginInfo.getMode(mActivity)==SaveLoginInfo.LOGIN_OFFLINE){
				loginServiceBinder.checkNeedLogin(mActivity, false);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	}

}
