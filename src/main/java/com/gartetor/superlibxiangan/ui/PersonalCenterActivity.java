/*
 * Runs the personal center screen, which has three parts: a header with avatar, name and number
 * that follows the stored login state, a brightness slider, and a grid of settings entries that
 * open other screens or clear the cache. onCreate inflates the layout, wires the views and binds
 * to the login service and the cache service. onResume rebuilds the header each time the screen
 * returns. The grid adapter is built only after the grid's first layout, because it needs the grid
 * height, and the cache size label updates only when both the adapter and the cache service result
 * exist. Both service bindings are released in onDestroy.
 */
package com.gartetor.superlibxiangan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chaoxing.bookshelf.imports.FileManager;
import com.chaoxing.core.DefaultActivity;
import com.chaoxing.core.util.AppGlobalConfig;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.messagecenter.MessageCenterActivity;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.superlibxiangan.R;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.settings.AboutSuperlibActivity;
import com.gartetor.ui.settings.ClearCacheService;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.ui.settings.LearningPortfolio;
import com.gartetor.ui.settings.LoginInfoActivity;
import com.gartetor.ui.settings.RssDownloadActivity;
import com.gartetor.ui.settings.RssDownloadSettingsActivity;
import com.gartetor.ui.settings.RssFavoriteActivity;
import com.gartetor.ui.settings.ScannedRecordsActivity;
import com.gartetor.util.ScreenBrightnessTool;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.weibo.WeiboManagerActivity;
import com.gartetor.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own listener for clicks, grid items, the slider and cache events, and it is
 * the ServiceConnection for ClearCacheService; the login service uses the separate
 * LoginServiceConnection.
 */
public class PersonalCenterActivity extends DefaultActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, ServiceConnection,
		ClearCacheService.ClearCacheListener {

	private final String TAG = PersonalCenterActivity.class.getSimpleName();

	/**
	 * Null until LoginServiceConnection receives the binder.
	 */
	protected LoginService.LoginServiceBinder loginServiceBinder;
	protected LoginServiceConnection loginServiceConn;

	private Activity mActivity;
	private Handler mHandler;
	private ImageLoader mImageLoader;

	private View mViewTop;
	private CircleImageView mIvAvatar;
	private TextView mTvName;
	private TextView mTvNo;

	private ImageView ivBack;
	private TextView tvUnlogin;
	private View ll_loginInfo;

	private GridView mGvSettings;
	private List<String> mSettingsList;
	private SettingsAdapter mSettingsAdapter;

	/**
	 * Null until onServiceConnected runs; onItemClick checks it, so a clean-cache tap before
	 * binding clears nothing but is still counted by StatWrapper.
	 */
	private ClearCacheService.ClearCacheBinder clearCacheBinder;

	/**
	 * Holds the bitmap last decoded from a local avatar file; each local decode in setAvatar
	 * overwrites it.
	 */
	private Bitmap mAvatarBitmap;
	private ActivityIntent tempIntent;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, so onProgressChanged
	 * previews brightness only while the user is dragging.
	 */
	private boolean touchingBrightness = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_personal_center);

		// The inner listeners use this alias as the Context.
		mActivity = this;
		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance();
		// Must run after setContentView because every lookup reads from the inflated layout.
		injectViews();
	}

	private void injectViews() {
		mViewTop = findViewById(R.id.top);
		mIvAvatar = (CircleImageView) findViewById(R.id.civAvatar);
		mIvAvatar.setOnClickListener(this);

		mTvName = (TextView) findViewById(R.id.tvName);
		mTvNo = (TextView) findViewById(R.id.tvNo);

		tvUnlogin = (TextView) findViewById(R.id.tvUnlogin);
		tvUnlogin.setText("请登录账号");

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);

		ll_loginInfo = findViewById(R.id.ll_loginInfo);
		((SeekBar) findViewById(R.id.sbBrightness)).setOnSeekBarChangeListener(this);

		mGvSettings = (GridView) findViewById(R.id.gvSettings);
		mGvSettings.setOnItemClickListener(this);

		// onItemClick matches these entries against string resources, so an entry that equals none
		// of those strings does nothing when tapped.
		mSettingsList = new ArrayList<String>();
		String[] settingsArr = mActivity.getResources().getStringArray(R.array.settings_list);
		Collections.addAll(mSettingsList, settingsArr);

		ViewTreeObserver vto = mGvSettings.getViewTreeObserver();
		// The grid height is zero before layout, so adapter creation waits for the first layout
		// pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes the adapter be built once, not on every
				// relayout.
				mGvSettings.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mSettingsAdapter = new SettingsAdapter(mActivity, mSettingsList, mGvSettings.getHeight());
				mGvSettings.setAdapter(mSettingsAdapter);
			}
		});

		loginServiceConn = new LoginServiceConnection();
		// BIND_AUTO_CREATE creates the service if it is not running; the matching unbind is in
		// onDestroy.
		bindService(new Intent(mActivity, LoginService.class), loginServiceConn, Context.BIND_AUTO_CREATE);

		// Passing this makes this activity's onServiceConnected receive the ClearCacheService
		// binder.
		bindService(new Intent(mActivity, ClearCacheService.class), this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 设置列表头部点击方式
	 */
	private void headerViewOnClicked() {
		// A logged-in user goes to the account info screen. Otherwise the target is the school
		// picker when no school id is stored (-1) or the id is not in the local school table, and
		// the login screen when it is. A non-null ApplicationConfig action takes the place of the
		// explicit class in either case.
		if (SaveLoginInfo.getMode(mActivity) != SaveLoginInfo.UNLOGIN) {
			startActivity(new Intent(mActivity, LoginInfoActivity.class));
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		} else {
			int schoolId = SaveLoginInfo.getSchoolId(mActivity);
			Intent intent = new Intent();
			SqliteSchoolsDao schoolDao = SqliteSchoolsDao.getInstance(this);
			SchoolInfo schoolInfo = schoolDao.get(schoolId);
			if (schoolId == -1 || schoolInfo == null) {
				if (ApplicationConfig.SelectSchoolAction != null) {
					intent.setAction(ApplicationConfig.SelectSchoolAction);
				} else {
					intent.setClass(mActivity, SchoolDistrictActivity.class);
				}
			} else {
				if (ApplicationConfig.LoginAction != null) {
					intent.setAction(ApplicationConfig.LoginAction);
				} else {
					intent.setClass(mActivity, LoginActivity.class);
				}

			}

			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		}
	}

	/**
	 * 初始化列表头部信息,如头像，姓名,学号
	 */
	private void initHeaderInfo() {
		setAvatar();
		// Called from onResume, so login changes made in screens opened from here show when the
		// user comes back.
		if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
			tvUnlogin.setVisibility(View.VISIBLE);
			mTvName.setText("");
			mTvNo.setText("");
			ll_loginInfo.setVisibility(View.GONE);
		} else {
			tvUnlogin.setVisibility(View.GONE);
			ll_loginInfo.setVisibility(View.VISIBLE);
			// Appending an empty string turns the stored values into text for setText.
			mTvName.setText(SaveLoginInfo.getName(mActivity) + "");
			mTvNo.setText(SaveLoginInfo.getUsername(mActivity) + "");
		}
	}

	/**
	 * 异步设置头像
	 */
	private void setAvatar() {
		if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
			mIvAvatar.setImageResource(R.drawable.icon_user_head_portrait);
		} else {
			// Sources are tried in this order: the local mini avatar file, the local full avatar
			// file, the mini avatar URL, and then the full avatar URL, which is used only when the
			// mini URL is null or blank.
			String avatarPath = SaveLoginInfo.getMiniAvatarPathUTF8Encode(mActivity);
			File avatarFile = new File(avatarPath);
			if (!avatarFile.exists()) {
				avatarPath = SaveLoginInfo.getAvatarPathUTF8Encode(mActivity);
				avatarFile = new File(avatarPath);
				if (!avatarFile.exists()) {
					avatarPath = SaveLoginInfo.getMiniAvatarUrl(mActivity);
					if (avatarPath == null || avatarPath.trim().equals("")) {
						avatarPath = SaveLoginInfo.getAvatarUrl(mActivity);
					}
				}
			}

			if (avatarPath == null || avatarPath.trim().equals("")) {
				mIvAvatar.setImageResource(R.drawable.icon_user_head_portrait);
			} else {
				// A value not starting with "http" is taken as a local file path and decoded on
				// the calling thread; if decoding returns null, the default portrait is shown.
				if (!avatarPath.startsWith("http")) {
					mAvatarBitmap = BitmapFactory.decodeFile(avatarPath);
					if (mAvatarBitmap != null) {
						mIvAvatar.setImageBitmap(mAvatarBitmap);
					} else {
						mIvAvatar.setImageResource(R.drawable.icon_user_head_portrait);
					}
					return;
				}
				// The loader's memory and disk caches are off. Instead, a successful download is
				// written to the mini avatar path, and the next setAvatar call then finds that
				// local file first.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(false)//
						.cacheOnDisk(false)//
						.build();
				mImageLoader.loadImage(avatarPath, options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						mIvAvatar.setImageResource(R.drawable.icon_user_head_portrait);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							mIvAvatar.setImageBitmap(loadedImage);
							// 保缓存
							File miniAvatarFile = new File(SaveLoginInfo.getMiniAvatarPathUTF8Encode(mActivity));
							// The file is written only when it does not exist yet, so an existing
							// cached avatar is never replaced.
							if (miniAvatarFile == null || !miniAvatarFile.exists()) {
								savePNGToSD(loadedImage, miniAvatarFile);
								refreshGallery(miniAvatarFile);
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both the avatar and the tvHint id lead to the same login-dependent navigation.
		if (v.getId() == R.id.civAvatar) {
			headerViewOnClicked();
		} else if (v.getId() == R.id.tvHint) {
			headerViewOnClicked();
		} else if (v.getId() == R.id.ivBack) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each item is matched by its display text. Scan history and learning history open only
		// when pleaseLoginFirst returns true. Clean cache calls the cache service instead of
		// opening a screen.
		String item = (String) parent.getItemAtPosition(position);
		if (item != null) {
			if (getString(R.string.setting_my_favorites).equals(item)) {
				Intent intent = new Intent(mActivity, RssFavoriteActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
				StatWrapper.onOpenRssFavorite(mActivity);
			} else if (getString(R.string.scan_history).equals(item)) {

				if (pleaseLoginFirst()) {
					Intent intent = new Intent(this, ScannedRecordsActivity.class);
					StatWrapper.onOpenScanHistory(mActivity);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
				}
			} else if (getString(R.string.settings_account_bind).equals(item)) {
				Intent intent = new Intent(mActivity, WeiboManagerActivity.class);
				intent.putExtra("from", "MainActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
				StatWrapper.onOpenBindAccount(mActivity);
			} else if (getString(R.string.learn_history).equals(item)) {
				if (pleaseLoginFirst()) {
					Intent intent = new Intent(mActivity, LearningPortfolio.class);
					// The title, the useClientTool flag and the portfolio URL are passed to
					// LearningPortfolio as extras.
					intent.putExtra("title", "学习历程");
					intent.putExtra("useClientTool", 1);
					intent.putExtra("url", WebInterfaces.LEARNING_PORTFOLIO);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
				}
			} else if (getString(R.string.setting_feedback).equals(item)) {
				startActivity(new Intent(mActivity, FeedbackActivity.class));
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
			} else if (getString(R.string.settings_offline_download).equals(item)) {
				Intent downLoad = new Intent(mActivity, RssDownloadActivity.class);
				startActivity(downLoad);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);

			} else if (getString(R.string.settings_offline_download_setup).equals(item)) {
				showRssDownloadSettings();
			} else if (getString(R.string.settings_clean_cache).equals(item)) {
				if (clearCacheBinder != null) {
					clearCacheBinder.clearCache();
				}
				StatWrapper.onClearCache(mActivity);
			} else if (getString(R.string.settings_about).equals(item)) {
				startActivity(new Intent(mActivity, AboutSuperlibActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			} else if (getString(R.string.message_center).equals(item)) {
				startActivity(new Intent(mActivity, MessageCenterActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}
		}

	}

	/**
	 * 弹出对话框提示用户登录后方可进行操作
	 */
	public boolean pleaseLoginFirst() {
		// Returns right away. The dialog does not block, so for a user who is not logged in the
		// result is false while the dialog is still showing. The positive button uses the
		// SelectSchoolOrLogin action if one is configured; otherwise it uses the school picker
		// when the school id is -1 and the login screen in all other cases. Unlike
		// headerViewOnClicked, it does not look the school up in the local table.
		boolean loggedIn = true;
		if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
			loggedIn = false;
			new AlertDialog.Builder(mActivity)//
					.setTitle(R.string.please_login)//
					.setMessage(R.string.please_login_msg)//
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							if (ApplicationConfig.SelectSchoolOrLogin != null) {
								intent.setAction(ApplicationConfig.SelectSchoolOrLogin);
							} else if (SaveLoginInfo.getSchoolId(mActivity) == -1) {
								intent.setClass(mActivity, SchoolDistrictActivity.class);
							} else {
								intent.setClass(mActivity, LoginActivity.class);
							}
							mActivity.startActivity(intent);
						}
					}).setNegativeButton(R.string.no, null).create().show();
		}

		return loggedIn;
	}

	/**
	 * 显示rss离线下载设置的选择
	 */
	public void showRssDownloadSettings() {
		Intent intent = new Intent(this, RssDownloadSettingsActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	/**
	 * Sends a media scanner broadcast so that other apps can see the written file; a null file is
	 * ignored.
	 */
	private void refreshGallery(File file) {
		if (file != null) {
			mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		}
	}

	/**
	 * Returns true only when the bitmap and the file are non-null, compress succeeds, and flush
	 * and close throw nothing. Any exception is printed and gives false. The quality argument 100
	 * has no effect for lossless PNG.
	 */
	public boolean savePNGToSD(Bitmap bitmap, File file) {
		boolean save = false;
		if (bitmap != null) {
			if (file != null) {

				try {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
							return save;
						}
						fos.flush();
					} finally {
						// Runs on every path, including the early return when compress fails, so
						// the stream is always closed.
						fos.close();
					}
					refreshGallery(file);
					save = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return save;
	}

	@Override
	public void onPause() {
		super.onPause();
		StatWrapper.onPause(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		initHeaderInfo();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (touchingBrightness) {
			// Turns progress into a fraction, e.g. progress 128 with max 255 gives about 0.50.
			// This only previews the level and does not save it.
			float brightness = (float) progress / seekBar.getMax();
			ScreenBrightnessTool.brightnessPreviewFromPercent(mActivity, brightness);
			StatWrapper.onChangeLightness(mActivity);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		touchingBrightness = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only the value at release is saved, e.g. progress 50 of max 100 stores 0.5. The flag is
		// cleared after saving, so later non-drag progress changes do not preview.
		int progress = seekBar.getProgress();
		float brightness = (float) progress / seekBar.getMax();
		AppGlobalConfig.saveScreenBrightness(mActivity, brightness);
		touchingBrightness = false;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The listener is registered before the size request, so the result can reach
		// onCalcCacheFinished.
		clearCacheBinder = (ClearCacheService.ClearCacheBinder) service;
		clearCacheBinder.setClearCacheListener(this);
		clearCacheBinder.calculateCacheSize();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public void onClearCacheStart() {
	}

	@Override
	public void onClearCacheProgress(int progress) {
	}

	@Override
	public void onClearCacheFinished() {
		ToastManager.showTextToast(mActivity, R.string.message_remove_cache_complete);
	}

	@Override
	public void onCalcCacheFinished(long cacheSize) {
		// If the grid has not been laid out yet, the adapter is null and this size result is
		// dropped.
		if (mSettingsAdapter != null) {
			// The formatted size is wrapped in parentheses before it goes to the adapter, then the
			// grid is redrawn.
			mSettingsAdapter.setCacheSize("(" + FileManager.formatFileSize(cacheSize) + ")");
			mSettingsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCalcCacheNotFinished() {
		ToastManager.showTextToast(mActivity, R.string.message_remove_cache_not_finished);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases both bindings made in injectViews.
		unbindService(loginServiceConn);
		unbindService(this);
	}

	/**
	 * Stores the login binder when it connects. Only when the stored mode is LOGIN_OFFLINE does it
	 * call checkNeedLogin, with false as the second argument.
	 */
	class LoginServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
			if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_OFFLINE) {
				loginServiceBinder.checkNeedLogin(mActivity, false);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}
}
