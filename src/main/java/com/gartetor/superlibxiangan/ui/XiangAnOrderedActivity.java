/*
 * Shows the signed-in user's subscribed channels in a grid and lets them open, reorder or delete
 * them. The list comes from the local collections database through a background load task, whose
 * callbacks clear the shared list, append filtered rows and start cover downloads. At creation the
 * activity starts and binds a cloud sync service and binds a login service. Their listeners
 * trigger syncs and reload the list. On resume it reloads when the subscription version, school or
 * user has changed. On destroy it saves the grid order, cancels the load and unbinds both
 * services.
 */
package com.gartetor.superlibxiangan.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.core.DefaultActivity;
import com.chaoxing.core.util.StringUtil;
import com.gartetor.BaseRoboApplication;
import com.gartetor.bookstore.util.SaveOpdsLoginInfo;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.logic.ChannelNewCoverLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginService;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.superlibxiangan.R;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.MyAudios;
import com.gartetor.ui.ScholarshipActionCallbackImpl;
import com.gartetor.ui.WebAppCommonViewer;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.contentcenter.ContentCenterResourceActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：翔安订阅窗
 */
public class XiangAnOrderedActivity extends DefaultActivity
			implements View.OnClickListener, AsyncTaskListener, ServiceConnection,
	                    OrderedAdapter.OnItemDeleteListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
    	/** 上下文环境 */
	    private Context context;

	    private TextView tv_back;
		private ImageView iv_add;
	    private GridView gv_ordered;
	    private OrderedAdapter adapter;
	    /**
	     * Backing list shared with the adapter. It is cleared and refilled by the load task
	     * callbacks and shrunk by onDelete, and each change must be followed by
	     * notifyDataSetChanged.
	     */
	    protected ArrayList<RssChannelInfo> channelList;
	    protected SqliteCollectionsDao collectionsDao;

	    /** 订阅数据加载线程 */
	    protected SubscribedChannelsLoadTask task;
	    
	    /** 云平台同步服务 */
	    private RssCloudService.RssCloudBinder rssCloudBinder;
	    /**
	     * Created when the sync service connects and dropped by removeRSSCloudServiceListener, so
	     * it is non-null only while registered.
	     */
	    private RssCloudService.RssCloudListener rssCloudListener;

	    private BaseRoboApplication app;
	    /**
	     * oldSchoolId, oldUsername and oldSubscriptionVersion hold the values seen at the last
	     * check; onResume compares the current values against them to decide whether to reload or
	     * sync.
	     */
	    private int oldSchoolId;
	    private String oldUsername;
	    private long oldSubscriptionVersion = 0;
	    /** 登录帮助类，用于获取网络应用并监听登录状态 */
	    private LoginHelper lgHelper;
	    
	    /**
	     * Done button, visible only while the adapter is in edit mode.
	     */
	    private View vDone;
	    
	    /**
	     * Set when LoginServiceConnection connects and used in onDestroy to unregister the login
	     * listener.
	     */
	    protected LoginService.LoginServiceBinder loginServiceBinder;
		protected LoginServiceConnection loginServiceConn;

		/** 一天的毫秒数 */
		private static final long DAY_MILL = 24 * 60 * 60 * 1000;

	    /**
	     * The list and adapter are created before loadLocalSubscription because the task callbacks
	     * clear and append to channelList and notify the adapter.
	     */
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			context = this;

			oldUsername = SaveLoginInfo.getUsername(this);
			setContentView(R.layout.xa_ordered_activity);
			injectView();
			collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());
	        app = (BaseRoboApplication) getApplication();
	        
	        channelList = new ArrayList<>();
	        adapter = new OrderedAdapter(context, channelList);
	        adapter.setOnItemDeleteListener(this);
	        gv_ordered.setAdapter(adapter);
	        
	        loadLocalSubscription();
	        oldSchoolId = SaveLoginInfo.getSchoolId(this);
			oldSubscriptionVersion = RssSharedData.getSubscriptionVersionCode(this);
	        ScholarshipManager scholarshipManager = ScholarshipManager.getInstance();
			ScholarshipActionCallbackImpl scholarshipActionCallback = new ScholarshipActionCallbackImpl(context);
			scholarshipManager.setScholarshipActionCallback(scholarshipActionCallback);
			
			// The service is started as well as bound, so under Android rules it keeps running
			// after this activity unbinds in onDestroy.
			startService(new Intent(context, RssCloudService.class));
			app.addService(RssCloudService.ACTION);
			bindService(new Intent(context, RssCloudService.class), this, Context.BIND_AUTO_CREATE);
	        
			// The connection object must exist before binding, and the same instance is passed to
			// unbindService in onDestroy.
			loginServiceConn = new LoginServiceConnection();
			bindLoginService();
			app.addService(LoginService.ACTION);
			
			// 获取绑定的网络应用
			getBoundWebApps();
		}
		/**
		 * Protected so a subclass can change how the login service is bound.
		 */
		protected void bindLoginService() {
			bindService(new Intent(context, LoginService.class), loginServiceConn, Context.BIND_AUTO_CREATE);
		}
		
		private void injectView() {
			tv_back = (TextView) findViewById(R.id.tv_back);
			iv_add = (ImageView) findViewById(R.id.iv_add);
			gv_ordered = (GridView) findViewById(R.id.gv_ordered);
			vDone = findViewById(R.id.vDone);
			// Hidden at start; onItemLongClick shows it when edit mode begins.
			vDone.setVisibility(View.GONE);
			tv_back.setOnClickListener(this);
			iv_add.setOnClickListener(this);
			gv_ordered.setOnItemClickListener(this);
			gv_ordered.setOnItemLongClickListener(this);
			vDone.setOnClickListener(this);
		}
	    @Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// Leaves edit mode only if it is on, mirroring the first step of onBackPressed.
			case R.id.vDone:
				if (adapter.isEditMode()) {
					adapter.setEditMode(false);
					adapter.notifyDataSetChanged();
					vDone.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_back:
				onBackPressed();
				break;
			case R.id.iv_add:
				startSubscriptionContentCenterActivity();
				break;
			}
		}
		
		public void startSubscriptionContentCenterActivity() {
			// Without a network connection it shows a toast and the content center is not opened.
			if (!NetUtil.checkNetwork(this)) {
				ToastManager.showNoNetWorkMessage(this);
				return;
			}
			Intent intent = new Intent(this,ContentCenterResourceActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	    /**
	     * The helper singleton is fetched and the listener registered only on the first call, so
	     * repeated calls from onResume do not add the listener twice. The area, school and
	     * username are read fresh on every call.
	     */
	    private void getBoundWebApps() {
	    	if (lgHelper == null) {
	    		lgHelper = LoginHelper.getInstance();
	    		lgHelper.addLoginStateListener(loginStateListener);
	    	}
	        int areaId =  SaveLoginInfo.getAreaId(this);
	        int schoolId = SaveLoginInfo.getSchoolId(this);
	        String username = SaveLoginInfo.getUsername(this);
	    	lgHelper.getWebAppString(areaId, schoolId, username, this);
		}
		/**
		 * loginFinish asks the sync service to update when it is bound, and updateUI reloads the
		 * local list. The other callbacks do nothing.
		 */
		private LoginStateListener loginStateListener = new LoginStateListener() {
			@Override
			public void loginStart(int accountId) {
			}
			
			@Override
			public void loginFinish(int accountId) {
				if (rssCloudBinder != null) {
					rssCloudBinder.updateSubscription();
				}
			}
			
			@Override
			public void loginError(int accountId, String msg) {
			}
			
			@Override
			public void updateUI(int accountId) {
		        loadLocalSubscription();
			}
			@Override
			public void onCompeleteInfoDialogDismiss(int accountId) {
			}
		};
		
	    
	    /**
	     * Only one load runs at a time. A new task is made only when there is none or the last one
	     * finished or was cancelled, otherwise the request is dropped.
	     */
	    protected void loadLocalSubscription() {
	        if (task == null || task.isFinished() || task.isCancelled()) {
	            task = new SubscribedChannelsLoadTask(this);
	            task.setAsyncTaskListener(this);
	            task.setCollectionsDao(collectionsDao);
	            task.execute(String.valueOf(5));
	        }
	    }
	    
	    /**
	     * Runs at the start of each load.
	     */
	    @Override
	    public void onPreExecute() {
	        // The list is emptied when a load starts, and rows are then appended one by one
	        // through onUpdateProgress. The grid is told of the emptied list at once and of the
	        // new rows in onPostExecute.
	        channelList.clear();
	        adapter.notifyDataSetChanged();
	    }

	    /**
	     * Tells the grid about all rows appended during the load.
	     */
	    @Override
	    public void onPostExecute(Object obj) {
	        adapter.notifyDataSetChanged();
	    }

	    /**
	     * Each progress item must be an RssCollectionsInfo, or the cast throws.
	     */
	    @Override
	    public void onUpdateProgress(Object obj) {
	        RssCollectionsInfo collection = (RssCollectionsInfo) obj;
	        addCollection2ChannelList(collection);
	    }
	    
	    /**
	     * Keeps only resource types 5, 0 and 10 whose id is none of the five built-in site ids.
	     * For example, a type 3 entry is skipped, and so is a type 0 entry with the my-video site
	     * id. The cover download starts before the row is added.
	     */
	    protected void addCollection2ChannelList(RssCollectionsInfo collection) {
	        RssChannelInfo channelInfo = ClassBridge.RssCollectionsInfo2RssChannelInfo(collection);
	        if((channelInfo.getResourceType()==5 ||
					channelInfo.getResourceType()==0 ||
					channelInfo.getResourceType()==10) &&
					!channelInfo.getUuid().equals(getString(R.string.site_id_my_bookshelf)) &&
					!channelInfo.getUuid().equals(getString(R.string.site_id_my_newspaper)) &&
					!channelInfo.getUuid().equals(getString(R.string.site_id_scholarship)) &&
					!channelInfo.getUuid().equals(getString(R.string.site_id_open_course)) &&
					!channelInfo.getUuid().equals(getString(R.string.site_id_my_video))){
				downloadCollectionCover(collection, channelInfo);
				channelList.add(channelInfo);
			}
	    }

		/**
		 * A cover URL is taken only for types 3, 2, 0 and 10 with a non-empty image URL, and type
		 * 4 returns at once. Sites whose id starts with the fixed-site header get no cover
		 * handling. Otherwise the old cover is backed up if covers have not yet been moved to the
		 * new folder, and the cover is fetched when the file is missing or at least a day old. A
		 * file modified 25 hours ago gives 90,000,000 ≥ 86,400,000 and is fetched again, while one
		 * modified 23 hours ago is kept.
		 */
		public void downloadCollectionCover(RssCollectionsInfo collection, RssChannelInfo channelInfo) {
			if (channelInfo != null) {
				String siteId = channelInfo.getUuid();
				String coverUrl = null;
				if (channelInfo.getResourceType() == 3
						|| channelInfo.getResourceType() == 2
						|| channelInfo.getResourceType() == 0
						|| channelInfo.getResourceType() == 10) {
					if (!StringUtil.isEmpty(channelInfo.getImgUrl())) {
						coverUrl = channelInfo.getImgUrl();
					}
				} else if (channelInfo.getResourceType() == 4) {
					return;
				}

				if (!siteId.startsWith(getString(R.string.fixed_site_id_header))) {
					if (collection != null && !RssSharedData.isSiteCoversMoveToNewFolder(this)) {
						SubscribedChannelsLoadTask.backUpSiteCover(collection);
					}

					String siteCoverPath = ResourcePathGenerator.getLocalSiteCoverPath(siteId);
					if (!com.gartetor.util.StringUtil.isEmpty(siteCoverPath)) {
						File coverFile = new File(siteCoverPath);
						if (!coverFile.exists() ||
								System.currentTimeMillis() - coverFile.lastModified() >= DAY_MILL) {
							ChannelNewCoverLoadTask coverTask = new ChannelNewCoverLoadTask();
							// Refreshes the grid when the cover arrives so the new image is shown.
							coverTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
								@Override
								public void onPostExecute(Object obj) {
									adapter.notifyDataSetChanged();
								}
							});
							// When no image URL was found, the task gets an empty string as its
							// third argument.
							if (coverUrl != null && !coverUrl.equals("")){
								coverTask.execute(siteId, siteCoverPath, coverUrl);
							} else {
								coverTask.execute(siteId, siteCoverPath, "");
							}
						}
					}
				}
			}
		}

	    /**
	     * On a sync conflict the listener calls updateSubscriptionConfict(false), and each
	     * finished update reloads the local list. A sync starts at connection only in online login
	     * mode.
	     */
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
	            
	            if (SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_ONLINE) {
	                rssCloudBinder.updateSubscription();
	            }
	        }
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	        removeRSSCloudServiceListener();
	    }

	    /**
	     * Acts only when both binder and listener are set, then clears both so later calls do
	     * nothing.
	     */
	    private void removeRSSCloudServiceListener() {
	        if (rssCloudBinder != null && rssCloudListener != null) {
	            rssCloudBinder.removeRssClouListener(rssCloudListener);
	            rssCloudBinder = null;
	            rssCloudListener = null;
	        }
	    }

	    /**
	     * Removes the channel from the grid, from the database for the current school and user,
	     * from the cloud if the sync service is bound, and deletes its local image file if one
	     * exists.
	     */
	    @Override
	    public void onDelete(RssChannelInfo channelInfo, int position) {
	        if (channelInfo != null) {
				channelList.remove(channelInfo);
				adapter.notifyDataSetChanged();
	            if (collectionsDao != null) {
	                int schoolId = SaveLoginInfo.getSchoolId(this);
	                String username = SaveLoginInfo.getUsername(this);
	                collectionsDao.delete(channelInfo.getUuid(), schoolId, username);
	            }
	            if (rssCloudBinder != null) {
	                rssCloudBinder.deleteSubscription(channelInfo.getUuid(), channelInfo.getResourceType());
	            }
	            String coverPath = ResourcePathGenerator.getLocalImagePathById(channelInfo.getUuid());
	            File f = new File(coverPath);
	            if (f.exists()) {
	                f.delete();
	            }
	        }
	    }

	    /**
	     * The grid is refreshed first so cover files fetched while away are shown. A school id of
	     * -1 is stored as unit 0.
	     */
	    @Override
		protected void onResume() {
			super.onResume();
			adapter.notifyDataSetChanged();
			long curVersion = RssSharedData.getSubscriptionVersionCode(this);
			String username = SaveLoginInfo.getUsername(this);
			int curSchoolId = SaveLoginInfo.getSchoolId(this);
			ProductConfig.unitId = curSchoolId == -1 ? 0 : curSchoolId;
			if (curVersion != oldSubscriptionVersion) {
				loadLocalSubscription();
				oldSubscriptionVersion = curVersion;
			}
			// After a school or user change, the guest rows are moved to the current school id,
			// bound web apps are fetched again and the list reloads. A cloud sync runs only when
			// online and bound.
			if (oldSchoolId != curSchoolId || !oldUsername.equals(username)) {
				oldSchoolId = curSchoolId;
				oldUsername = username;
				if (SaveLoginInfo.getMode(this) == SaveLoginInfo.LOGIN_ONLINE && rssCloudBinder != null) {
					rssCloudBinder.updateSubscription();
				} 
				SqliteCollectionsDao.getInstance(getApplicationContext()).updateSchoolIdByUsername("guest", curSchoolId);
				
				getBoundWebApps();
				loadLocalSubscription();
			}
		}
	    
	    /**
	     * The load is cancelled before saving order. Listeners are removed before unbinding so
	     * neither service calls back into the finished activity.
	     */
	    @Override
		protected void onDestroy() {
			super.onDestroy();
			if (task != null) {
				if (!task.isCancelled()) {
					task.cancel(true);
				}
				task = null;
			}
			
			// Saves the grid order while channelList still holds the current rows.
			updateChannelOrder();
			
	        removeRSSCloudServiceListener();
			unbindService(this);
			
			if (loginServiceBinder != null) {
				loginServiceBinder.removeLoginStateListener(loginStateListener);
			}
			
			if (lgHelper != null) {
				lgHelper.removeLoginStateListener(loginStateListener);
				lgHelper = null;
			}
			unbindService(loginServiceConn);
			SaveOpdsLoginInfo.saveOpdsShucangLoginInfo(this, "", "");
		}

	    /**
	     * The stored order is the sequence of channelList, skipping null entries, for the current
	     * school and user.
	     */
	    private void updateChannelOrder() {
	        List<String> siteIdList=new ArrayList<String>();
	        for (RssChannelInfo channelInfo : channelList) {
	            if(channelInfo!=null){
	                siteIdList.add(channelInfo.getUuid());
	            }
	        }
			int schoolId = SaveLoginInfo.getSchoolId(this);
			String username = SaveLoginInfo.getUsername(this);
			if (collectionsDao != null) {
				collectionsDao.updateOrder(siteIdList, schoolId, username);
			}
		}

		/**
		 * The first back press only leaves edit mode, and a second one finishes the activity.
		 */
		@Override
		public void onBackPressed() {
			if (adapter.isEditMode()) {
				adapter.setEditMode(false);
				vDone.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} else {
				finish();
			}
		}
		/**
		 * Taps are ignored in edit mode. Channels other than type 5 show their message if they
		 * have one, and when getAvailable() is 0 they are not opened.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!adapter.isEditMode()) {
				RssChannelInfo channelInfo = (RssChannelInfo) adapter.getItem(position);
				if (channelInfo != null) {
					// 显示频道提示信息，不可用时不打开
					if (channelInfo.getResourceType() != 5) {
						String msg = channelInfo.getMsg();
						if (channelInfo.getAvailable() == 0) {
							if(!TextUtils.isEmpty(msg)){
								ToastManager.showTextToast(getApplicationContext(), channelInfo.getMsg());
							}
							return;
						} else {
							if(!TextUtils.isEmpty(msg)){
								ToastManager.showTextToast(getApplicationContext(), channelInfo.getMsg());
							}
						}
					}

					// Types 10 and 0 open the audio list for the my-audio id, or otherwise a web
					// viewer: WebAppCommonViewer when useClientTool is 2, WebAppViewerActivity for
					// any other value. All other types open the channel content screen.
					int resourceType = channelInfo.getResourceType();
					if (resourceType == 10
							|| resourceType == 0) {
						if (channelInfo.getUuid().equals(context.getString(R.string.site_id_my_audio))) {
							Intent intent = new Intent(context, MyAudios.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
						} else {
							Intent intent;
							int useClientTool = channelInfo.getUseClientTool();
							if (useClientTool == 2) {
								intent = new Intent(context, WebAppCommonViewer.class);
							} else {
								intent = new Intent(context, WebAppViewerActivity.class);
							}
							WebViewerParams webViewerParams = new WebViewerParams();
							webViewerParams.setUseClientTool(useClientTool);
							webViewerParams.setUrl(channelInfo.getUrl());
							webViewerParams.setTitle(channelInfo.getChannel());
							intent.putExtra("webViewerParams", webViewerParams);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
						}
						StatWrapper.onOpenApp(context, channelInfo.getUuid());
						return;
					}
					channelInfo.setAddState(2);
					Intent intent = new Intent(context, RssChannelContentActivity.class);
					intent.putExtra("channelInfo", channelInfo);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
					StatWrapper.onUseSubscribe(context);
				}
			}
		}

		/**
		 * Enters edit mode and consumes the event. When already editing it returns false, so the
		 * long press is not consumed.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (!adapter.isEditMode()) {
				adapter.setEditMode(true);
				vDone.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				return true;
			}
			return false;
		}
		/**
		 * Registers the same login listener that onDestroy removes from this binder. In offline
		 * mode it asks the service to check whether a login is needed.
		 */
		class LoginServiceConnection implements ServiceConnection{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				loginServiceBinder = (LoginService.LoginServiceBinder) service;
				loginServiceBinder.addLogoinStateListener(loginStateListener);
				if (SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_OFFLINE) {
					loginServiceBinder.checkNeedLogin(context, false);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

}
