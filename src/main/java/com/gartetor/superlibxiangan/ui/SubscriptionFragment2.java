/*
 * Shows the user's subscribed channels in a three-column staggered grid and opens the matching
 * screen or web page when one is tapped. A background task reads the channels from local
 * collections storage, and the result is shown once the first layout has created the adapter. On
 * creation the fragment starts and binds an RSS cloud service and binds a login service. Cloud
 * "update done" events and login-state callbacks reload the local list, and onResume also reloads
 * when the stored subscription version, school id or username changes. Items that need login are
 * parked in tempIntent while the login binder decides, and are launched later on a 992 result.
 * Edit mode allows deletes, and onDestroy saves the grid order and unbinds both services.
 */
package com.gartetor.superlibxiangan.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.core.util.StringUtil;
import com.chaoxing.upload.service.UploadService;
import com.chaoxing.util.ConstantModule;
import com.gartetor.BaseRoboApplication;
import com.gartetor.WebInterfaces;
import com.gartetor.bookstore.util.SaveOpdsLoginInfo;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.logic.RssCloudService;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.myinterface.OnBackPressedInterface;
import com.gartetor.push.PushProxy;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginService;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.widget.StaggeredGridView;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.BestBeatifulLibActivity;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.MyAudios;
import com.gartetor.ui.MyNewspapers;
import com.gartetor.ui.MyVideos;
import com.gartetor.ui.OpenCourseActivity;
import com.gartetor.ui.ScholarshipActionCallbackImpl;
import com.gartetor.ui.TittleVideoActivity;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.contentcenter.ContentCenterResourceActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;
import com.google.zxing.client.android.CaptureActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader listener, RSS cloud ServiceConnection, adapter click and edit listener,
 * and back-press handler, so all these callbacks share the fields below.
 */
public class SubscriptionFragment2 extends Fragment implements View.OnClickListener, AsyncTaskListener, ServiceConnection, SubscriptionAdapter2.OnItemEditorListener, OnBackPressedInterface, SubscriptionAdapter2.OnItemClickListener {

	private static final String TAG = SubscriptionFragment2.class.getSimpleName();
	public static final int UPDATE_VERSION = 0;

	private Handler mHandler;

	/**
	 * Last subscription version code seen; onResume compares the stored value against it to decide
	 * whether to reload.
	 */
	private long oldSubscriptionVersion = 0;
	private Activity mActivity;
	private SubscribedChannelsLoadTask task;
	private StaggeredGridView mSgvSubscription;
	/**
	 * mSubscriptionList is the staging list filled by the load task; channelList is the list the
	 * adapter displays, rebuilt from it on completion with a trailing null entry.
	 */
	private List<RssChannelInfo> mSubscriptionList, channelList;
	private SubscriptionAdapter2 mSubscriptionAdapter;
	private SqliteCollectionsDao collectionsDao;
	private RssCloudService.RssCloudBinder rssCloudBinder;
	private RssCloudService.RssCloudListener rssCloudListener;
	/**
	 * Snapshot of the school id and username, compared in onResume to detect an account or school
	 * switch.
	 */
	private int oldSchoolId;
	private String oldUsername;
	// 判断fragment是否被切换
	private boolean isPaused;
	private BaseRoboApplication app;
	protected LoginService.LoginServiceBinder loginServiceBinder;
	protected LoginServiceConnection loginServiceConn;
	/**
	 * Launch held back while a login check is pending; cleared whenever an ActivityIntent is
	 * started and whenever a 992 result arrives.
	 */
	protected ActivityIntent tempIntent = null;
	public static final int CHECK_VERSION = 2;
	private Animation visible = null, gone = null;
	private Button mBtnFinish;
	private RelativeLayout mRlStatusBar;
	private SqliteSchoolsDao schoolsDao;
	private LoginHelper lgHelper;

	public static SubscriptionFragment2 newInstance() {
		return new SubscriptionFragment2();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subscriptions2, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The lists and collectionsDao are created before loadLocalSubscription because the task
		// callbacks write into the lists and the task is handed the DAO.
		mHandler = new Handler();
		schoolsDao = SqliteSchoolsDao.getInstance(getActivity().getApplicationContext());
		oldUsername = SaveLoginInfo.getUsername(mActivity);
		app = (BaseRoboApplication) getActivity().getApplication();
		mSubscriptionList = new ArrayList<RssChannelInfo>();
		channelList = new ArrayList<RssChannelInfo>();

		collectionsDao = SqliteCollectionsDao.getInstance(mActivity.getApplicationContext());

		loadLocalSubscription();
		oldSchoolId = SaveLoginInfo.getSchoolId(mActivity);
		// Taken after the load starts, so the first onResume reloads only if the version changed
		// in between.
		oldSubscriptionVersion = RssSharedData.getSubscriptionVersionCode(mActivity);

		ScholarshipManager scholarshipManager = ScholarshipManager.getInstance();
		ScholarshipActionCallbackImpl scholarshipActionCallback = new ScholarshipActionCallbackImpl(
				getActivity());
		scholarshipManager.setScholarshipActionCallback(scholarshipActionCallback);

		// The fragment itself is passed as the connection, so its onServiceConnected below
		// receives the RssCloudBinder.
		mActivity.startService(new Intent(mActivity, RssCloudService.class));
		app.addService(RssCloudService.ACTION);
		mActivity.bindService(new Intent(mActivity, RssCloudService.class), this, Context.BIND_AUTO_CREATE);

		loginServiceConn = new LoginServiceConnection();
		mActivity.bindService(new Intent(mActivity, LoginService.class), loginServiceConn,
				Context.BIND_AUTO_CREATE);
		app.addService(LoginService.ACTION);

		getBoundWebApps();
		// Handles an ISBN passed in the host activity's launching intent under the "CaptureIsbn"
		// extra.
		startISBNLoading(getActivity().getIntent());

		// The adapter needs the grid's measured height, so it is built after the first layout
		// pass. The listener removes itself first so initAdapter runs once; until then
		// onPostExecute only fills channelList.
		ViewTreeObserver vto = mSgvSubscription.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mSgvSubscription.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				initAdapter();
			}
		});
	}

	private void initAdapter() {
		int parentHeight = mSgvSubscription.getHeight();
		// The adapter gets the channelList reference itself, so later clear/addAll plus
		// notifyDataSetChanged refresh the grid without a new adapter.
		mSubscriptionAdapter = new SubscriptionAdapter2(mActivity, channelList, parentHeight);
		mSubscriptionAdapter.setOnItemEditorListener(SubscriptionFragment2.this);
		mSgvSubscription.setAdapter(mSubscriptionAdapter);
		mSubscriptionAdapter.setOnItemClickListener(SubscriptionFragment2.this);
	}

	private void initView(View view) {
		mSgvSubscription = (StaggeredGridView) view.findViewById(R.id.dgvSubscription);
		// Three columns with a 6dp gap converted to pixels for this screen's density.
		mSgvSubscription.setColumnCount(3);
		mSgvSubscription.setItemMargin(DisplayUtil.dp2px(mActivity, 6.0F));

		mRlStatusBar = (RelativeLayout) view.findViewById(R.id.rlStatusBar);
		mBtnFinish = (Button) view.findViewById(R.id.btnFinish);
		mBtnFinish.setOnClickListener(this);

	}

	/**
	 * Fallback router for items onItemClick does not handle. A null item opens the content center.
	 * Resource types 10, 15 and 0 are matched by uuid against site-id string resources; any other
	 * type opens the channel's RSS content. In edit mode a tap does nothing.
	 */
	public void onItemClickGarteTor(RssChannelInfo channelInfo) {
		if (channelInfo == null) {
			startSubscriptionContentCenterActivity();
		} else {
			int resourceType = channelInfo.getResourceType();
			if (!mSubscriptionAdapter.isEditMode()) {
				if (resourceType == 10 || resourceType == 15
						|| resourceType == 0) {
					// The best-library entry is opened directly, with no login check.
					if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_best_library))) {
						Intent intent = new Intent(mActivity, BestBeatifulLibActivity.class);
						mActivity.startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
						StatWrapper.onOpenApp(getActivity(), channelInfo.getUuid());
					} else {
						ActivityIntent activityIntent = null;
						if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_local_library_search))) {// 本地图书馆
							activityIntent = getLibrarySearchIntent(channelInfo);
						} else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_scholarship))) {// 奖学金活动
							Intent intent = new Intent(mActivity, ResourceChannelActivity.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right,
									R.anim.scale_out_left);
						} else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_my_bookshelf))) {// 书架
							Intent intent = new Intent(mActivity, BookShelf.class);
							intent.putExtra("title", channelInfo.getChannel());
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right,
									R.anim.scale_out_left);
						} else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_my_newspaper))) {// 报纸
							Intent intent = new Intent(mActivity, MyNewspapers.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right,
									R.anim.scale_out_left);
						} else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_my_video))) {// 视频
							Intent intent = new Intent(mActivity, MyVideos.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right,
									R.anim.scale_out_left);
						} else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_my_audio))) {// 音频
							Intent intent = new Intent(mActivity, MyAudios.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right,
									R.anim.scale_out_left);
						} else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_open_course))) {// 开放课程
							Intent intent = new Intent(mActivity, OpenCourseActivity.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right,
									R.anim.scale_out_left);
						} else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_tittle_video))) {
							Intent intent = new Intent(mActivity, TittleVideoActivity.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right,
									R.anim.scale_out_left);
						} else {
							// Any other app-type uuid opens the generic web viewer with the
							// channel's own URL, title and client-tool flag.
							int useClientTool = channelInfo.getUseClientTool();
							Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
							WebViewerParams webViewerParams = new WebViewerParams();
							webViewerParams.setUseClientTool(useClientTool);
							webViewerParams.setUrl(channelInfo.getUrl());
							webViewerParams.setTitle(channelInfo.getChannel());
							intent.putExtra("webViewerParams", webViewerParams);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right,
									R.anim.scale_out_left);

						}
						// 判断是否需要登陆
						if (channelInfo.getNeedLogin() == 1) {
							if (loginServiceBinder == null
									|| !loginServiceBinder.checkNeedLogin(getActivity(), 992)) {
								startActivity(activityIntent);
								StatWrapper.onOpenApp(getActivity(), channelInfo.getUuid());
							} else {
								// 缓存intent
								tempIntent = activityIntent;
							}
						} else {
							startActivity(activityIntent);
							StatWrapper.onOpenApp(getActivity(), channelInfo.getUuid());
						}
					}
				} else {
					// Add state 2 is set on the channel object before it is passed to the content
					// screen.
					channelInfo.setAddState(2);
					Intent intent = new Intent(mActivity, RssChannelContentActivity.class);
					intent.putExtra("channelInfo", channelInfo);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
					StatWrapper.onUseSubscribe(mActivity);
				}
			}
		}
	}

	@Override
	public void onItemClick(RssChannelInfo channelInfo) {
		if (!mSubscriptionAdapter.isEditMode()) {
			if (channelInfo == null || channelInfo.getUuid() == null) {
				startSubscriptionContentCenterActivity();
			} else {
				if (channelInfo.getResourceType() == 10 && channelInfo.getNeedLogin() == 1) {
					String strUrl = channelInfo.getUrl();
					if (!TextUtils.isEmpty(strUrl)) {
						if (strUrl.contains("?")) {
							if (!strUrl.contains("ycapp")) {
								strUrl += "&ycapp=" + WebInterfaces.WAP_DOMAIN;
							}
						} else {
							strUrl += "?ycapp=" + WebInterfaces.WAP_DOMAIN;
						}
					}
					// An empty or null URL is written back unchanged.
					channelInfo.setUrl(strUrl);
				}
				if (channelInfo != null) {
					ActivityIntent activityIntent = null;
					// Scanning starts immediately with no login gate and skips the shared launch
					// code below.
					if (channelInfo.getUuid().equals(getString(R.string.site_id_scan))) {//扫一扫
						scan();
						return;
					} else if (getString(R.string.site_id_huodonggonggao).equals(channelInfo.getUuid())) {//活动公告
						Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
						WebViewerParams webViewerParams = new WebViewerParams();
						webViewerParams.setScalability(true);//设置支持缩放
						webViewerParams.setUseClientTool(channelInfo.getUseClientTool());
						webViewerParams.setUrl(channelInfo.getUrl());
						webViewerParams.setTitle(channelInfo.getChannel());
						webViewerParams.setAction("com.gartetor.yichangshitu.WebAppViewerWithBarActivity");
						webViewerParams.setShowWebHomeBtn(1);
						webViewerParams.setHomeAction(ProductConfig.homeAction);
						webViewerParams.setHomeBroadcastAction(ProductConfig.homeBroadcastAction);
						webViewerParams.setFavoritesType(101);
						intent.putExtra("webViewerParams", webViewerParams);
						activityIntent = new ActivityIntent(intent, R.anim.slide_in_right,
								R.anim.scale_out_left);
					} else if (channelInfo.getUuid().equals(getString(R.string.site_id_xiliejiangzuo))) {//系列讲座
						Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
						WebViewerParams webViewerParams = new WebViewerParams();
						webViewerParams.setScalability(true);//设置支持缩放
						webViewerParams.setUseClientTool(channelInfo.getUseClientTool());
						webViewerParams.setUrl(channelInfo.getUrl());
						webViewerParams.setTitle(channelInfo.getChannel());
						webViewerParams.setAction("com.gartetor.yichangshitu.WebAppViewerWithBarActivity");
						webViewerParams.setShowWebHomeBtn(1);
						webViewerParams.setHomeAction(ProductConfig.homeAction);
						webViewerParams.setHomeBroadcastAction(ProductConfig.homeBroadcastAction);
						webViewerParams.setFavoritesType(102);
						intent.putExtra("webViewerParams", webViewerParams);
						activityIntent = new ActivityIntent(intent, R.anim.slide_in_right,
								R.anim.scale_out_left);
					} else if (channelInfo.getUuid().equals(getString(R.string.site_id_yijianxujie))) {
						Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
						WebViewerParams webViewerParams = new WebViewerParams();
						webViewerParams.setScalability(true);//设置支持缩放
						webViewerParams.setUseClientTool(channelInfo.getUseClientTool());
						webViewerParams.setUrl(channelInfo.getUrl());
						webViewerParams.setTitle(channelInfo.getChannel());
						webViewerParams.setAction("com.gartetor.yichangshitu.WebAppViewerWithBarActivity");
						webViewerParams.setShowWebHomeBtn(1);
						webViewerParams.setHomeAction(ProductConfig.homeAction);
						webViewerParams.setHomeBroadcastAction(ProductConfig.homeBroadcastAction);
						intent.putExtra("webViewerParams", webViewerParams);
						activityIntent = new ActivityIntent(intent, R.anim.slide_in_right,
								R.anim.scale_out_left);
					} else if (channelInfo.getUuid().equals(getString(R.string.site_id_zaixianzhanlan))) {//在线展览
						Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
						WebViewerParams webViewerParams = new WebViewerParams();
						webViewerParams.setScalability(true);//设置支持缩放
						webViewerParams.setUseClientTool(channelInfo.getUseClientTool());
						webViewerParams.setUrl(channelInfo.getUrl());
						webViewerParams.setTitle(channelInfo.getChannel());
						webViewerParams.setAction("com.gartetor.yichangshitu.WebAppViewerWithBarActivity");
						webViewerParams.setShowWebHomeBtn(1);
						webViewerParams.setHomeAction(ProductConfig.homeAction);
						webViewerParams.setHomeBroadcastAction(ProductConfig.homeBroadcastAction);
						intent.putExtra("webViewerParams", webViewerParams);
						activityIntent = new ActivityIntent(intent, R.anim.slide_in_right,
								R.anim.scale_out_left);
					}
					// A null activityIntent means the uuid is not one of the special cases, so the
					// item goes on to onItemClickGarteTor.
					if (activityIntent != null) {
						// Same login gating as in onItemClickGarteTor, but with no open-app
						// statistic recorded.
						if (channelInfo.getNeedLogin() == 1) {
							if (loginServiceBinder == null
									|| !loginServiceBinder.checkNeedLogin(getActivity(), 992)) {
								startActivity(activityIntent);
							} else {
								// 缓存intent
								tempIntent = activityIntent;
							}
						} else {
							startActivity(activityIntent);
						}
						return;
					}
				}
				onItemClickGarteTor(channelInfo);
			}
		}
	}

	public void startSubscriptionContentCenterActivity() {
		startActivity(new Intent(mActivity, ContentCenterResourceActivity.class));
		getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
	}

	/**
	 * Always forces client tool 1 and a home button. An empty URL only shows a toast; the intent
	 * is still returned and will be launched.
	 */
	public ActivityIntent getLibrarySearchIntent(RssChannelInfo channelInfo) {
		int useClientTool = 1;
		Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
		WebViewerParams webViewerParams = new WebViewerParams();
		webViewerParams.setUseClientTool(useClientTool);
		webViewerParams.setUrl(channelInfo.getUrl());
		webViewerParams.setTitle(channelInfo.getChannel());
		webViewerParams.setShowWebHomeBtn(1);
		webViewerParams.setHomeAction(ProductConfig.homeAction);
		webViewerParams.setHomeBroadcastAction(ProductConfig.homeBroadcastAction);
		intent.putExtra("webViewerParams", webViewerParams);
		if (StringUtil.isEmpty(channelInfo.getUrl())) {
			ToastManager.showTextToast(mActivity, "馆藏查询链接获取失败，请重新登录或联系客服人员");
		}
		return new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
	}

	/**
	 * Clearing tempIntent here means a parked launch cannot fire twice, whichever path ends up
	 * starting it.
	 */
	protected void startActivity(ActivityIntent activityIntent) {
		startActivity(activityIntent.getIntent());
		getActivity().overridePendingTransition(activityIntent.getEnterAnim(), activityIntent.getExitAnim());
		tempIntent = null;
	}

	/**
	 * Started through the host activity with request code 991, so the scan result is delivered to
	 * the activity's onActivityResult rather than to this fragment's.
	 */
	protected void scan() {
		Intent intent = new Intent(mActivity, CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		getActivity().startActivityForResult(intent, 991);
		getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
	}

	/**
	 * Only one load runs at a time. A call made while a task is still running is ignored, so a
	 * change arriving mid-load is not reflected until a later call.
	 */
	protected void loadLocalSubscription() {
		if (task == null || task.isFinished() || task.isCancelled()) {
			task = new SubscribedChannelsLoadTask(mActivity);
			task.setAsyncTaskListener(this);
			task.setCollectionsDao(collectionsDao);
			task.execute(String.valueOf(5));
		}

	}

	@Override
	public void onPreExecute() {
		// Only the staging list is cleared, so the grid keeps showing the previous channels until
		// the load completes.
		mSubscriptionList.clear();
	}

	@Override
	public void onUpdateProgress(Object obj) {
		// Each progress item is one stored collection, converted to a channel and staged in load
		// order.
		RssCollectionsInfo collection = (RssCollectionsInfo) obj;
		addCollection2ChannelList(collection);
	}

	protected void addCollection2ChannelList(RssCollectionsInfo collection) {
		RssChannelInfo channelInfo = ClassBridge.RssCollectionsInfo2RssChannelInfo(collection);
		mSubscriptionList.add(channelInfo);
	}

	@Override
	public void onPostExecute(Object obj) {
		// Swaps the staged result into the displayed list and appends null as the "add" cell. For
		// example, 4 loaded channels give a channelList of size 5 whose last entry is null.
		channelList.clear();
		channelList.addAll(mSubscriptionList);
		channelList.add(null);
		if (mSubscriptionAdapter != null) {
			mSubscriptionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 为登陆页的返回作用服务
		if (requestCode == 992) {
			if (tempIntent != null && resultCode == Activity.RESULT_OK) {
				startActivity(tempIntent);
				tempIntent = null;
			} else {
				tempIntent = null;
			}
		}
	}

	/**
	 * Offers two choices after a book is added: the negative button opens the bookshelf and the
	 * positive button starts another scan.
	 */
	public void showDialog() {
		new CustomerDialog(getActivity())
				.setMessage(R.string.already_add_to_bookshelf)
				.setNegativeButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoBookShelf();
					}
				})
				.setPositiveButton(R.string.continue_to_scan, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						scan();
					}
				}).show();
	}

	protected void gotoBookShelf() {
		Intent intent = null;
		// A configured bookshelf action takes precedence over the built-in BookShelf class.
		// CLEAR_TOP brings an existing bookshelf to the top instead of stacking another one.
		if (ConstantModule.BookShelfAction != null) {
			intent = new Intent(ConstantModule.BookShelfAction);
		} else {
			intent = new Intent(getActivity().getApplicationContext(), BookShelf.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		// 判断 是否切换账号
		long curVersion = RssSharedData.getSubscriptionVersionCode(mActivity);
		String username = SaveLoginInfo.getUsername(mActivity);
		int curSchoolId = SaveLoginInfo.getSchoolId(mActivity);

		// A school id of -1 is stored as unit id 0.
		ProductConfig.unitId = curSchoolId != -1 ? curSchoolId : 0;
		if (curVersion != oldSubscriptionVersion) {
			loadLocalSubscription();
			oldSubscriptionVersion = curVersion;
		}
		// On an account or school switch, the snapshots are updated first, a cloud sync is
		// requested only when online and the cloud binder is connected, and rows saved as "guest"
		// are moved to the new school id before the reload.
		if (oldSchoolId != curSchoolId || !oldUsername.equals(username)) {
			oldSchoolId = curSchoolId;
			oldUsername = username;
			if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_ONLINE
					&& rssCloudBinder != null) {
				rssCloudBinder.updateSubscription();
			}
			SqliteCollectionsDao.getInstance(getActivity().getApplicationContext())
					.updateSchoolIdByUsername("guest", curSchoolId);
			// If the version branch above already started a load, this second call is ignored by
			// loadLocalSubscription's running-task check.
			loadLocalSubscription();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Set while paused so onClick ignores clicks that arrive during a fragment switch.
		isPaused = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The load task is cancelled so its callbacks do not touch the lists after destruction.
		if (task != null) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
			task = null;
		}
		// The order is saved from channelList before anything else is torn down.
		updateChannelOrder();
		removeRSSCloudServiceListener();
		getActivity().unbindService(this);
		if (loginServiceBinder != null) {
			loginServiceBinder.removeLoginStateListener(loginStateListener);
		}
		if (lgHelper != null) {
			lgHelper.removeLoginStateListener(loginStateListener);
			lgHelper = null;
		}
		getActivity().unbindService(loginServiceConn);
		getActivity().stopService(new Intent(getActivity(), UploadService.class));

		// 清空登陆信息
		SaveOpdsLoginInfo.saveOpdsShucangLoginInfo(mActivity, "", "");
	}

	/**
	 * Collects uuids in displayed order, skipping the null "add" cell, and stores that order under
	 * the current school id and username.
	 */
	private void updateChannelOrder() {
		List<String> siteIdList = new ArrayList<String>();
		for (RssChannelInfo channelInfo : channelList) {
			if (channelInfo != null) {
				siteIdList.add(channelInfo.getUuid());
			}
		}
		int schoolId = SaveLoginInfo.getSchoolId(mActivity);
		String username = SaveLoginInfo.getUsername(mActivity);
		if (collectionsDao != null) {
			collectionsDao.updateOrder(siteIdList, schoolId, username);
		}
	}

	private void getBoundWebApps() {
		// The login-state listener is registered with LoginHelper only the first time after create,
		// because lgHelper is set until onDestroy.
		if (lgHelper == null) {
			lgHelper = LoginHelper.getInstance();
			lgHelper.addLoginStateListener(loginStateListener);
		}
		int areaId = SaveLoginInfo.getAreaId(mActivity);
		int schoolId = SaveLoginInfo.getSchoolId(mActivity);
		String username = SaveLoginInfo.getUsername(mActivity);
		// Requests the bound web apps for the current area, school and user; results reach this
		// fragment through loginStateListener.
		lgHelper.getWebAppString(areaId, schoolId, username, mActivity);
	}

	/**
	 * Routes a scanned string. A "BORROWMACHINE:" or "GEDE:" code goes to the ISBN loader with
	 * request 993 on the host activity. A URL opens with ACTION_VIEW. A recognised ISBN goes to
	 * the loader behind the login check. Anything else shows a toast, and a missing extra does
	 * nothing.
	 */
	private void startISBNLoading(Intent data) {
		String isbn = data.getStringExtra("CaptureIsbn");
		if (isbn != null) {
			L.i("CaptureIsbn : " + isbn);
			StatWrapper.onScanBarcode(mActivity);
			Intent intent = new Intent(mActivity, CaptureISBNLoading.class);
			intent.putExtra("CaptureIsbn", isbn);
			if (isbn.contains("BORROWMACHINE:") || isbn.contains("GEDE:")) {
				getActivity().startActivityForResult(intent, 993);
			} else {
				if (RegexUtils.checkUrl(isbn)) {
					// The loader intent is replaced, so a URL is handed to whatever app handles
					// it.
					intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(isbn);
					intent.setData(uri);
					startActivity(intent);
				} else {
					if (RegexUtils.getISBN(isbn) != null) {
						// 需要登陆
						ActivityIntent activityIntent = new ActivityIntent(intent, 0, 0);
						// The ISBN intent is parked before the check. If the login binder is not
						// connected yet, the check runs once it connects.
						tempIntent = activityIntent;
						// If the binder is connected and login is required, tempIntent stays
						// parked for the 992 result.
						if (loginServiceBinder != null
								&& !loginServiceBinder.checkNeedLogin(getActivity(), 992)) {
							startActivity(activityIntent);
						}
					} else {
						ToastManager.showTextToast(getActivity(), R.string.scan_result_cannot_process);
					}
				}
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
		if (rssCloudBinder != null) {
			rssCloudListener = new RssCloudService.RssCloudListener() {

				@Override
				public void onUpdateSubscriptonConflict() {
					rssCloudBinder.updateSubscriptionConfict(false);
				}

				@Override
				public void onUpdateDone() {
					loadLocalSubscription();
				}
			};
			rssCloudBinder.addRssCloudListener(rssCloudListener);
			if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_ONLINE) {
				rssCloudBinder.updateSubscription();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		removeRSSCloudServiceListener();
	}

	/**
	 * Also called from onDestroy, despite the log text. Both fields are cleared only when both a
	 * binder and a listener exist.
	 */
	private void removeRSSCloudServiceListener() {
		L.i(TAG, "onServiceDisconnected");
		if (rssCloudBinder != null && rssCloudListener != null) {
			rssCloudBinder.removeRssClouListener(rssCloudListener);
			rssCloudBinder = null;
			rssCloudListener = null;
		}
	}

	@Override
	public void onEditingStarted() {
		if (!mSubscriptionAdapter.isEditMode()) {
			// 进入编辑模式
			mSubscriptionAdapter.setEditMode(true);
			mSubscriptionAdapter.notifyDataSetChanged();
			// 下方编辑栏添加
			mRlStatusBar.setVisibility(View.VISIBLE);
			mRlStatusBar.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_alpha_in_bottom));
		}
	}

	@Override
	public void onDelete(int position, RssChannelInfo subscription) {
		if (position >= 0 && position != channelList.size()) {
			if (subscription != null) {
				channelList.remove(position);
				mSubscriptionAdapter.notifyDataSetChanged();
				if (collectionsDao != null) {
					int schoolId = SaveLoginInfo.getSchoolId(mActivity);
					String username = SaveLoginInfo.getUsername(mActivity);
					collectionsDao.delete(subscription.getUuid(), schoolId, username);
				}
				if (rssCloudBinder != null) {
					rssCloudBinder.deleteSubscription(subscription.getUuid(),
							subscription.getResourceType());
				}

				// Broadcast with tag "subscription" for receivers of the remove-static-fragment
				// action.
				mActivity.sendBroadcast(new Intent("action_br_remove_static_fragment").putExtra("tag",
						"subscription"));

				String coverPath = ResourcePathGenerator
						.getLocalImagePathById(subscription.getUuid());
				File f = new File(coverPath);
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean flag = false;
		if (mSubscriptionAdapter.isEditMode()) {
			mSubscriptionAdapter.setEditMode(false);
			mSubscriptionAdapter.notifyDataSetChanged();
			// 下方编辑栏消失
			mRlStatusBar.setVisibility(View.GONE);
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		if (isPaused) {
			return;
		}
		int id = v.getId();
		if (id == R.id.ibtnAdd) {
			startSubscriptionContentCenterActivity();
		} else if (id == R.id.btnFinish) {
			if (mSubscriptionAdapter.isEditMode()) {
				// 退出编辑模式
				mSubscriptionAdapter.setEditMode(false);
				mSubscriptionAdapter.notifyDataSetChanged();
				// 下方编辑栏消失
				mRlStatusBar.setVisibility(View.GONE);
				mRlStatusBar.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_alpha_out_bottom));
			}
		} else if (id == R.id.ibtnScanner) {
			scan();
		} else if (id == R.id.ibtnSetting) {
		} else if (id == R.id.btnHome) {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
		}
	}

	/**
	 * On connect it registers the login-state listener, runs an offline-mode check, and then
	 * launches an intent parked before the connection, such as a scanned ISBN, if no login is
	 * needed.
	 */
	class LoginServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
			loginServiceBinder.addLogoinStateListener(loginStateListener);
			if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_OFFLINE) {
				loginServiceBinder.checkNeedLogin(getActivity(), false);
			}
			// 扫描的ISBN在服务连接前已缓存，此时检查登录后打开
			if (tempIntent != null && !loginServiceBinder.checkNeedLogin(getActivity(), 992)) {
				startActivity(tempIntent);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}

	/**
	 * Registered with both the login binder and LoginHelper. A finished login triggers a cloud
	 * sync and push registration, and a UI update reloads the local subscriptions.
	 */
	private LoginStateListener loginStateListener = new LoginStateListener() {

		@Override
		public void loginStart(int messageType) {

		}

		@Override
		public void loginFinish(int messageType) {
			if (rssCloudBinder != null) {
				rssCloudBinder.updateSubscription();
			}
			PushProxy.getInstance().addClient(mActivity);
		}

		@Override
		public void updateUI(int messageType) {
			loadLocalSubscription();
		}

		@Override
		public void loginError(int messageType, String msg) {

		}

		@Override
		public void onCompeleteInfoDialogDismiss(int messageType) {

		}
	};

}
