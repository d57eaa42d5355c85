/*
 * Home-screen fragment that shows a carousel of up to three banner images from a web feed and
 * opens web pages or other screens from a set of tiles. onActivityCreated binds the login service,
 * wires an adapter over viewList and calls loadData. loadData gets JSON from LunBoAsyncTask, or
 * from the cached copy in preferences when offline, and passes it through getLBInfoLists,
 * initPagerIndicator and initPagerView in that order, because the dots and pages are sized from
 * lbInfos. A Handler and onPageSelected share curPosition to advance the carousel every 4.5
 * seconds and keep the dot row in step. The catalogue tile can park its intent in tempIntent until
 * onActivityResult reports a successful login.
 */
package com.gartetor.superlibxiangan.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.util.ConstantModule;
import com.gartetor.BaseRoboApplication;
import com.gartetor.document.WebViewerParams;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.push.PushProxy;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.LoginService;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.WebInterface;
import com.gartetor.superlibxiangan.domain.LBInfo;
import com.gartetor.superlibxiangan.logic.LunBoAsyncTask;
import com.gartetor.superlibxiangan.widget.PagerOnMainIndicator;
import com.gartetor.superlibxiangan.widget.Utils;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 首页fragment
 * 
 */
public class XiangAnMainFragment extends Fragment implements
		View.OnClickListener,ViewPager.OnPageChangeListener{

	/**
	 * Single shared instance handed out by getInstance() while its host activity lives; onDestroy
	 * clears it.
	 */
	private static XiangAnMainFragment fragment;
	/**
	 * Root view kept across onCreateView calls so the inflated layout and its wiring are reused
	 * rather than rebuilt.
	 */
	private View view;
	/**
	 * Set in onServiceConnected; stays null until the login service has connected, so every use is
	 * null-checked.
	 */
	protected LoginService.LoginServiceBinder loginServiceBinder;
	protected LoginServiceConnection loginServiceConn;
	private BaseRoboApplication app;
	/**
	 * Banner entries parsed by getLBInfoLists, capped at three; its size sets the dot count, the
	 * auto-advance wrap point and the onPageSelected bounds.
	 */
	private List<LBInfo> lbInfos;
	private MainPagerAdapter mpagerAdapter;
	private Activity mActivity;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	/**
	 * The same list object is handed to MainPagerAdapter, so adding to or clearing it here changes
	 * the pager's pages once notifyDataSetChanged runs.
	 */
	private List<View> viewList;
	/**
	 * Dot container taken from the indicator in initPagerIndicator; child i is the dot for banner
	 * i.
	 */
	private LinearLayout container;
	/**
	 * Preferences file "lunbo", holding the last feed JSON that produced at least one entry under
	 * key "lunboStr".
	 */
	private SharedPreferences sp;
	private View ll_gc;
	private TextView tv_gonggao;//公告
	private TextView tv_jianxun;//简讯
	private TextView tv_wangzhan;
	private TextView tv_weixin;
	private TextView tv_wenhua;
	private TextView tv_tuijian;
	private TextView tv_shujia;//书架图标
	private TextView tv_library;//个人中心
	private ViewPager viewpager;
	private PagerOnMainIndicator pagerIndicator;

	/**
	 * Index of the banner on screen, written by both the Handler and onPageSelected so the next
	 * tick moves on from the page the user last saw.
	 */
	private int curPosition;
	private final int START = 1;
	/**
	 * One START message moves the carousel forward one page. With three entries and curPosition 2,
	 * count becomes 3, which is not below 3, so the pager wraps to 0. The Handler does not post
	 * again itself; the next tick is queued by onPageSelected when the page actually changes. With
	 * a single entry, setCurrentItem(0) leaves the page unchanged and the cycle stops.
	 */
	private Handler  mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case START:
					int count = curPosition+1;
					if(count<lbInfos.size()){
						View child = container.getChildAt(count);
						pagerIndicator.changeSelectedView(child);
						viewpager.setCurrentItem(count,true);
						curPosition = count;
					}else{
						View child = container.getChildAt(0);
						pagerIndicator.changeSelectedView(child);
						viewpager.setCurrentItem(0,true);
						curPosition = 0;
					}	
					break;	
				default:	
					break;		
			}
		};
	};
	
	
	/**
	 * Creates the fragment lazily and keeps returning the same one until onDestroy resets the
	 * static field.
	 */
	public static XiangAnMainFragment getInstance(){
		if(fragment == null)
			fragment = new XiangAnMainFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A view can have only one parent, so the cached view is removed from its old container
		// before being returned; adding it again would otherwise throw IllegalStateException.
		if (view != null) {

			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// Click and page listeners are wired only on this first inflation; the reuse branch
			// keeps the earlier wiring.
			view = inflater.inflate(R.layout.xa_mainfragment, null);
			injectView(view);
		}
		return view;
	}

	/**
	 * Looks up the tiles and carousel widgets and routes all their clicks to onClick and page
	 * changes to onPageSelected.
	 */
	private void injectView(View view) {
		ll_gc=view.findViewById(R.id.ll_gc);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		pagerIndicator = (PagerOnMainIndicator) view.findViewById(R.id.pagerIndicator);
		tv_gonggao = (TextView) view.findViewById(R.id.tv_gonggao);
		tv_jianxun = (TextView) view.findViewById(R.id.tv_jianxun);
		tv_wangzhan = (TextView) view.findViewById(R.id.tv_wangzhan);
		tv_weixin= (TextView) view.findViewById(R.id.tv_weixin);
		tv_wenhua = (TextView) view.findViewById(R.id.tv_wenhua);
		tv_tuijian = (TextView) view.findViewById(R.id.tv_tuijian);
		tv_shujia = (TextView) view.findViewById(R.id.tv_shujia);
		tv_library = (TextView) view.findViewById(R.id.tv_library);
		ll_gc.setOnClickListener(this);
		tv_gonggao.setOnClickListener(this);
		tv_jianxun.setOnClickListener(this);
		tv_wangzhan.setOnClickListener(this);
		tv_weixin.setOnClickListener(this);
		tv_wenhua.setOnClickListener(this);
		tv_tuijian.setOnClickListener(this);
		tv_shujia.setOnClickListener(this);
		tv_library.setOnClickListener(this);
		viewpager.setOnPageChangeListener(this);
		
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity is cached because the async callbacks and the service connection use it
		// after this method returns.
		mActivity=getActivity();
		app=(BaseRoboApplication) mActivity.getApplication();
		loginServiceConn = new LoginServiceConnection();
		bindLoginService();
		app.addService(LoginService.ACTION);
		// Both lists are created before loadData, and onResume reads lbInfos, so this method must
		// run before either.
		viewList = new ArrayList<View>();
		lbInfos = new ArrayList<LBInfo>();
		 mpagerAdapter = new MainPagerAdapter(viewList);
		viewpager.setAdapter(mpagerAdapter);
		sp = mActivity.getSharedPreferences("lunbo", Context.MODE_PRIVATE);
		loadData();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Both paths run the same parse, dots, pages sequence; offline it runs synchronously on the
	 * cached string, online after the task's onPostExecute.
	 */
	private void loadData() {
		if (!NetUtil.checkNetwork(mActivity)) {
			// Null when nothing was ever cached; getLBInfoLists then shows a toast and leaves
			// lbInfos empty, so no dots or pages appear.
			String string = sp.getString("lunboStr", null);
			getLBInfoLists(string);
			initPagerIndicator();
			initPagerView();
		} else {
			LunBoAsyncTask lbTask = new LunBoAsyncTask(
					new AsyncTaskListener() {
						@Override
						public void onUpdateProgress(Object obj) {
						}

						@Override
						public void onPreExecute() {
						}

						@Override
						public void onPostExecute(Object obj) {
							// The task result is cast to String; a null result takes the same
							// empty-data path as an empty cache.
							String result = (String) obj;
							getLBInfoLists(result);
							initPagerIndicator();
							initPagerView();
						}
					});
			lbTask.execute(WebInterface.XA_LUNBO);
		}

	}

	/**
	 * Rebuilds the dot row from scratch: the first dot uses point1 and the rest point2. The row is
	 * hidden when there are zero or one entries.
	 */
	private void initPagerIndicator() {
		container = pagerIndicator.getContainer();
		container.removeAllViews();
		int count = lbInfos.size();
		if(count <=1){
			pagerIndicator.setVisibility(View.GONE);
		}else{
			pagerIndicator.setVisibility(View.VISIBLE);
		}
		for(int i =0;i<count;i++){
			if(i==0){
				pagerIndicator.addImgViewChild(i, R.drawable.point1);
			}else{
				pagerIndicator.addImgViewChild(i, R.drawable.point2);
			}
		}
	}

	/**
	 * Builds one page per entry. A bitmap already on disk at the URL-hash path becomes a page at
	 * once. If the path is non-empty and no file exists, the image is downloaded and its page
	 * added later in onComplete, so page order can differ from lbInfos order. An empty path, or a
	 * file that exists but fails to decode, adds no page.
	 */
	private void initPagerView() {
		viewList.clear();
		for(final LBInfo lbinfo: lbInfos){
			final String path = ResourcePathGenerator.getLocalIconPathByUrlMd5(lbinfo.getImgUrl());
			Bitmap bitmap = mImageLoader.loadLocalImageSync(path);
			if (bitmap != null) {
				viewList.add(inflateImageView(bitmap, lbinfo));
				mpagerAdapter.notifyDataSetChanged();
			} else {
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					if (!file.exists()) {
						// The downloaded image is saved to the same path, so the next run finds it
						// locally and takes the synchronous branch.
						mImageLoader.loadImage(lbinfo.getImgUrl(), new OnLoadingListener() {

									@Override
									public void onStarted(String imageUri,
											View view) {
									}

									@Override
									public void onFailed(String imageUri,
											View view, LoadingException loadingException) {
									}

									@Override
									public void onComplete(String imageUri,
											View view, final Bitmap loadedImage) {
										if (loadedImage != null) {

											Utils.savePNGToSD(mActivity, loadedImage, new File(path));
											viewList.add(inflateImageView(loadedImage, lbinfo));
											mpagerAdapter.notifyDataSetChanged();
										}else{
											// A failed decode still adds a page, with no image set
											// but with a working click handler.
											viewList.add(inflateImageView(null, lbinfo));
											mpagerAdapter.notifyDataSetChanged();
										}
									}

									@Override
									public void onCancelled(String imageUri,
											View view) {
									}
								});
						continue;
					}
				}

				else {
					continue;
				}
			}

		}

		// The thread only posts the message. The Handler is bound to the looper of the thread that
		// built it, so handleMessage runs there, not on this thread.
		if (lbInfos.size() > 0) {
			curPosition = 0;
			new Thread(){
				public void run() {
					mHandler.sendEmptyMessageDelayed(START,4500);
					
				};
			}.start();

		}
	}

	/**
	 * Inflates one carousel page. Tapping it opens the banner's detail URL in
	 * WebAppViewerActivity, or shows a toast when there is no network.
	 */
	protected View inflateImageView(Bitmap bitmap,final LBInfo lbinfo) {
		View ivRssContentLayout = mActivity.getLayoutInflater().inflate(
				R.layout.pageradapter_item, null);
		ImageView ivRssContent = (ImageView) ivRssContentLayout
				.findViewById(R.id.ivPager);
		if (bitmap != null) {
			ivRssContent.setImageBitmap(bitmap);

		}
		ivRssContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetUtil.checkNetwork(mActivity)) {
					ToastManager.showTextToast(mActivity, "请检查您的网络连接");
					return;
				}else{
					Intent intent = new Intent(mActivity,WebAppViewerActivity.class);
					WebViewerParams params = new WebViewerParams();
					// XA_LUNBOXIANGQING is filled with the entry's id and title, in that order.
					String url = String.format(WebInterface.XA_LUNBOXIANGQING, lbinfo.getId(),lbinfo.getTitle());
					params.setUrl(url);
					params.setUseClientTool(0);
					params.setScalability(true);
					intent.putExtra("webViewerParams", params);
					startActivity(intent);		
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
				}
			}
		});
		return ivRssContentLayout;
	}

	/**
	 * Keeps items under channel.items that have a non-empty "cover" and stops at three. For covers
	 * [a, "", b, c, d], the entries are a, b and c. The raw string is cached only when at least
	 * one entry was kept, so an empty feed does not overwrite a good cache. A missing "channel" or
	 * "items" throws before the loop, leaving lbInfos empty and showing a toast.
	 */
	public void getLBInfoLists(String str) {
		lbInfos.clear();
		if(TextUtils.isEmpty(str)){
			ToastManager.showTextToast(mActivity, "未获取到数据");
		}else{
			try {
				JSONObject object = new JSONObject(str);
				 JSONArray jArray = object.getJSONObject("channel").getJSONArray("items");
				for(int i = 0; i < jArray.length(); i++) {
					JSONObject jItem = jArray.optJSONObject(i);
					if(jItem!=null) {
						String imgUrl = jItem.optString("cover");
						if(!TextUtils.isEmpty(imgUrl)) {
							LBInfo lbInfo = new LBInfo();
							lbInfo.setId(jItem.optString("id"));
							lbInfo.setImgUrl(jItem.optString("cover"));
							lbInfo.setTitle(jItem.optString("title"));
							lbInfos.add(lbInfo);
							if(lbInfos.size() == 3)
								break;	
						}
					}
				}
				if(lbInfos.size()>0){
					SharedPreferences.Editor edite = sp.edit();
					edite.putString("lunboStr", str);
					edite.commit();
				}
			} catch (JSONException e) {
				ToastManager.showTextToast(mActivity, "获取数据失败");
				e.printStackTrace();
			}
		}
	

	}

	@Override
	public void onResume() {
		// Re-applies the same show/hide rule as initPagerIndicator, because the count may have
		// changed while the fragment was paused.
		if(lbInfos.size()<=1){
			pagerIndicator.setVisibility(View.GONE);
		}else{
			pagerIndicator.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
	 * LoginServiceConnection.
	 */
	protected void bindLoginService() {
		mActivity.bindService(new Intent(mActivity,
				LoginService.class), loginServiceConn,
				Activity.BIND_AUTO_CREATE);
	}
	
	
	/**
	 * Every tile except the shelf and personal-centre tiles opens WebAppViewerActivity with its
	 * own URL and title.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ll_gc:
			Intent intentGC = new Intent(getActivity(), WebAppViewerActivity.class);
			WebViewerParams webViewerParamsGC = new WebViewerParams();
			webViewerParamsGC.setUseClientTool(1);
			webViewerParamsGC.setUrl(WebInterface.OPACURL);
			webViewerParamsGC.setTitle("馆藏查询");
			webViewerParamsGC.setScalability(true);
			webViewerParamsGC.setShowWebHomeBtn(0);
			intentGC.putExtra("webViewerParams", webViewerParamsGC);
			// Only the catalogue tile checks login. When checkNeedLogin returns true, the intent
			// is parked for onActivityResult; if the binder is not yet connected, the check is
			// skipped and the page opens directly.
			if (loginServiceBinder != null && loginServiceBinder.checkNeedLogin(getActivity(), XiangAnMainActivity.LOGIN_CODE)) {
				tempIntent = intentGC;
				return;
			}
			startActivity(intentGC);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			break;
		case R.id.tv_gonggao:
			Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
			WebViewerParams webViewerParams = new WebViewerParams();
			webViewerParams.setUseClientTool(1);
			webViewerParams.setUrl(WebInterface.XA_GONGGAO);
			webViewerParams.setTitle("翔图公告");
			webViewerParams.setScalability(true);
			intent.putExtra("webViewerParams", webViewerParams);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			break;
		case R.id.tv_jianxun:
			Intent intentJX = new Intent(getActivity(), WebAppViewerActivity.class);
			WebViewerParams webViewerParamJX = new WebViewerParams();
			webViewerParamJX.setUseClientTool(1);
			webViewerParamJX.setUrl(WebInterface.XA_JIANXUN);
			webViewerParamJX.setTitle("翔图简讯");
			webViewerParamJX.setScalability(true);
			intentJX.putExtra("webViewerParams", webViewerParamJX);
			startActivity(intentJX);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			break;
		case R.id.tv_wangzhan:
			Intent intentWZ = new Intent(getActivity(), WebAppViewerActivity.class);
			WebViewerParams webViewerParamWZ = new WebViewerParams();
			webViewerParamWZ.setUseClientTool(1);
			webViewerParamWZ.setUrl(WebInterface.XA_WEBSITE);
			webViewerParamWZ.setTitle("翔图网站");
			webViewerParamWZ.setScalability(true);
			intentWZ.putExtra("webViewerParams", webViewerParamWZ);
			startActivity(intentWZ);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			break;
		case R.id.tv_weixin:
			Intent intentWX = new Intent(getActivity(), WebAppViewerActivity.class);
			WebViewerParams webViewerParamWX = new WebViewerParams();
			webViewerParamWX.setUseClientTool(1);
			webViewerParamWX.setUrl(WebInterface.XA_WEIXIN);
			webViewerParamWX.setTitle("翔图微信");
			webViewerParamWX.setScalability(true);
			intentWX.putExtra("webViewerParams", webViewerParamWX);
			startActivity(intentWX);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			break;
		case R.id.tv_wenhua:
			Intent intentWH = new Intent(getActivity(), WebAppViewerActivity.class);
			WebViewerParams webViewerParamWH = new WebViewerParams();
			webViewerParamWH.setUseClientTool(1);
			webViewerParamWH.setUrl(WebInterface.XA_WENHUA);
			webViewerParamWH.setTitle("翔安文化");
			webViewerParamWH.setScalability(true);
			intentWH.putExtra("webViewerParams", webViewerParamWH);
			startActivity(intentWH);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			break;
		case R.id.tv_tuijian:
			Intent intentTJ = new Intent(getActivity(), WebAppViewerActivity.class);
			WebViewerParams webViewerParamTJ = new WebViewerParams();
			webViewerParamTJ.setUseClientTool(1);
			webViewerParamTJ.setUrl(WebInterface.XA_RECOMAND);
			webViewerParamTJ.setTitle("好书推荐");
			webViewerParamTJ.setScalability(true);
			intentTJ.putExtra("webViewerParams", webViewerParamTJ);
			startActivity(intentTJ);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			break;
		case R.id.tv_shujia:
			gotoBookShelf();
			break;
		case R.id.tv_library:
			gotoPersonCenter();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 
	 * 个人中心
	 * 
	 */
	private void gotoPersonCenter() {
		Intent intent= new Intent(getActivity(), PersonalCenterActivity.class);
		startActivity(intent);		
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	
	/**
	 * A configured BookShelfAction takes precedence over the explicit BookShelf class; CLEAR_TOP
	 * reuses an existing shelf instance if one is on the stack.
	 */
	protected void gotoBookShelf() {
		Intent intent;
		if(ConstantModule.BookShelfAction!=null){
			intent=new Intent(ConstantModule.BookShelfAction);
		}else{
			intent=new Intent(getActivity().getApplicationContext(), BookShelf.class);
		}
		intent .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	

	@Override
	public void onDestroy() {
		// The connection is unbound before the listener is removed; the binder is null when the
		// service never connected.
		mActivity.unbindService(loginServiceConn);
		if (loginServiceBinder != null) {
			loginServiceBinder.removeLoginStateListener(loginStateListener);
		}
		// Resetting the static field lets the next getInstance call build a fresh fragment instead
		// of returning this destroyed one.
		fragment = null;
		super.onDestroy();
	}

	/**
	 * On connect, stores the binder and registers the login listener; in offline login mode it
	 * also calls checkNeedLogin with false.
	 */
	class LoginServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
			loginServiceBinder.addLogoinStateListener(loginStateListener);
			if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_OFFLINE) {
				loginServiceBinder.checkNeedLogin(mActivity, false);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	/**
	 * Only loginFinish acts, registering this client with PushProxy; the other callbacks are
	 * empty.
	 */
	private LoginStateListener loginStateListener = new LoginStateListener() {
		@Override
		public void updateUI(int accountId) {
			
		}

		@Override
		public void loginError(int accountId, String strException) {
			
		}

		@Override
		public void loginStart(int accountId) {
			
		}

		@Override
		public void loginFinish(int accountId) {
			// 向服务器注册
			PushProxy.getInstance().addClient(mActivity);
			
		}

		@Override
		public void onCompeleteInfoDialogDismiss(int accountId) {
			
		}
	};

	/**
	 * Each page is keyed by its own View object. Returning POSITION_NONE makes ViewPager drop and
	 * re-create every page on each notifyDataSetChanged, which picks up pages added later in any
	 * order.
	 */
	class MainPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MainPagerAdapter(List<View> list) {
			this.mListViews = list;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Returns without removing anything when viewList has shrunk (for example after
			// initPagerView cleared it) and the old position is no longer in range.
			if (position < 0 || position >= mListViews.size()) {
				return;
			}
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	/**
	 * Catalogue intent held while the login screen is shown; cleared once a LOGIN_CODE result
	 * arrives.
	 */
	private Intent tempIntent=null;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==XiangAnMainActivity.LOGIN_CODE){	
			if(tempIntent != null&&resultCode==Activity.RESULT_OK) {
				startActivity(tempIntent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
				tempIntent = null;
			}else{
				tempIntent=null;
			}
		}
	}
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int position) {
 		// Fires for both swipes and Handler-driven moves. It drops any pending START and queues a
 		// new one, so each page stays 4.5 seconds after the last change. The bound uses lbInfos
 		// size, so pages beyond it do not move the dots.
 		if(position>=0&&position<lbInfos.size()){
			View child = container.getChildAt(position);
			pagerIndicator.changeSelectedView(child);
			curPosition = position;
			mHandler.removeMessages(START);
			mHandler.sendEmptyMessageDelayed(START,4500);
		}
	}

}
