/*
 * Shows one category of message-center messages as a pull-to-refresh list, backed by a local
 * database cache and a paged JSON web request. Loading starts by showing cached rows and then
 * asking the list view to refresh. A worker thread fetches a page and posts the parsed list or an
 * error text to MessageListHandler on the main thread. The handler upserts the rows into the DAO,
 * then either shows the in-memory pages or reloads from the cache, and decides whether load-more
 * stays on. Categories that need login show a login prompt instead until the user has logged in.
 */
package com.gartetor.messagecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.ui.LoginActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.widget.ExtListView;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;

public class MessageListFragment extends RoboFragment {

    public static final String TAG = MessageListFragment.class.getSimpleName();

    /**
     * Request code passed with the school-selection or login intent started from pleaseLoginFirst.
     */
    public static final int REQUEST_CODE_MESSAGE_CENTER_LOGIN = 0xff01;

    /**
     * Prefix of the preferences key; saveRefreshTime and getLastRefreshTime append the category
     * id, so each category keeps its own time.
     */
    public static final String SP_KEY_LAST_REFRESH_TIME = "message_center_last_refresh_time";

    /**
     * Sent as pageSize in the request and also used by onLoadMore to work out the next page number
     * from the number of rows held.
     */
    private static final int MSG_PAGE_SIZE = 20;

    // ====================== handlers =========================
    private class MessageListHandler extends Handler {

        public static final int WHAT_LOAD_MESSAGE_LIST_SUCCESS = 1;
        public static final int WHAT_LOAD_MESSAGE_LIST_FAILED = 2;

        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the worker thread ends, so nothing is done when no
            // activity is attached.
            Activity activity = mActivity;
            if (activity != null) {
                switch (msg.what) {
                    case WHAT_LOAD_MESSAGE_LIST_SUCCESS:
                        // Both the refresh and load-more indicators are stopped, because either
                        // gesture may have started this request; refresh is turned back on here
                        // since onLoadMore turned it off.
                        mElvMessage.stopRefresh();
                        mElvMessage.stopLoadMore();
                        mElvMessage.setPullRefreshEnable(true);
                        @SuppressWarnings("unchecked")
                        List<MessageProfile> messageList = (List<MessageProfile>) msg.obj;
                        if (messageList != null && !messageList.isEmpty()) {
                            for (MessageProfile messageProfile : messageList) {
                                // Upsert keyed by message id and user id, so re-fetching a page
                                // updates rows instead of duplicating them in the cache.
                                if (mMessageCenterDao.findMessageProfileById(messageProfile.getId(), messageProfile.getUid()) != null) {
                                    // 已有的记录，需要更新
                                    mMessageCenterDao.updateMessageProfile(messageProfile);
                                } else {
                                    mMessageCenterDao.insertMessageProfile(messageProfile);
                                }
                            }
                        }
                        // mIsRefresh tells a first-page reload (pull to refresh) apart from
                        // appending a later page (load more).
                        if (mIsRefresh) {
                            saveRefreshTime(System.currentTimeMillis());
                            mIsRefresh = false;
                            // 判断是否还需要继续下拉刷新以及使用内存或者本地的数据
                            if (messageList != null && !messageList.isEmpty()) {
                                // 判断是否还需要继续下拉刷新
                                if (messageList.size() < messageList.get(0).getTotalCount()) {
                                    // 总数大于获取的列表数据，显示加载更多
                                    mMessageList.clear();
                                    // Refresh case where the server has more than this page, e.g.
                                    // 20 rows with totalCount 45: the list is replaced by just
                                    // this page and load-more is enabled for the rest.
                                    mMessageList.addAll(messageList);
                                    mMessageListAdapter.notifyDataSetChanged();
                                    mElvMessage.setPullLoadEnable(true);
                                } else {
                                    // 不需要加载多余的消息
                                    mElvMessage.setPullLoadEnable(false);
                                    // The whole category fits in this page, so the list is rebuilt
                                    // from the cache, which now holds the rows just upserted.
                                    loadLocalMsg();
                                }
                            }
                        } else {
                            if (messageList != null && !messageList.isEmpty()) {
                                // 判断是否还需要继续加载更多
                                int totalSize = mMessageList.size() + messageList.size();
                                // totalCount is read from the first row held, and each fetched row
                                // carries the count of its response. Example: 20 held plus 20 new
                                // = 40 < 45 appends; the next call gives 40 + 5 = 45, not above
                                // 45, so the cache is reloaded instead.
                                if (mMessageList.size() > 0 && mMessageList.get(0).getTotalCount() > totalSize) {
                                    mMessageList.addAll(messageList);
                                    mMessageListAdapter.notifyDataSetChanged();
                                    mElvMessage.setPullLoadEnable(true);
                                } else {
                                    // 不需要加载多余的消息
                                    mElvMessage.setPullLoadEnable(false);
                                    loadLocalMsg();
                                }
                            } else {
                                // 没有加载到更多消息
                                mElvMessage.setPullLoadEnable(false);
                                // An empty or null result (the worker sends no list when
                                // totalCount is 0) ends paging and falls back to the cached rows.
                                loadLocalMsg();
                            }
                        }
                        break;
                    case WHAT_LOAD_MESSAGE_LIST_FAILED:
                        mElvMessage.stopRefresh();
                        mElvMessage.stopLoadMore();
                        mElvMessage.setPullRefreshEnable(true);
                        // The worker always attaches a text, either the server's errorMsg or the
                        // generic loading-failed string.
                        if (msg.obj != null) {
                            Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }// end switch
            }// end if
        }// end method
    }// end class

    // ====================== widgets ========================
    private View mContainer;
    private View mUnLoginView;
    private Button mBtnLogin;
    private ExtListView mElvMessage;

    // ====================== variables ========================
    private Handler mHandler;
    /**
     * Read from the fragment arguments under the key "category"; used for the request, the cache
     * queries and the refresh-time key.
     */
    private MessageCategory mCategory;
    private MessageCenterDao mMessageCenterDao;
    private List<MessageProfile> mMessageList;
    private MessageListAdapter mMessageListAdapter;
    /**
     * Page number sent to the server, counting from 1; reset on refresh and recomputed on each
     * load-more.
     */
    private int mCurrentLoadPage = 1;
    private OpenMessageDelegate openMessageDelegate;
    private Activity mActivity;
    /**
     * Set by onRefresh and cleared by the handler after the first successful response.
     */
    private boolean mIsRefresh;
    private int mClickedItemId;
    /**
     * First visible row, updated on every scroll and restored when an existing adapter is
     * reattached to a new view.
     */
    private int mLastVisible;

    /**
     * Injected by RoboGuice; sent as clientid in the request and handed to OpenMessageDelegate.
     */
    @Inject
    @Named("uniqueId")
    private String uniqueId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = inflater.inflate(R.layout.fragment_message_list, container, false);
        return mContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler is created on the main thread, so messages posted from the worker thread are
        // handled there.
        mHandler = new MessageListHandler();
        mMessageCenterDao = new MessageCenterDao(mActivity);

        mCategory = (MessageCategory) getArguments().getSerializable("category");
        initView();
        openMessageDelegate = new OpenMessageDelegate(getMCActivity());
        openMessageDelegate.setUniqueId(uniqueId);
        openMessageDelegate.setOpenMessageListener(new OpenMessageDelegate.OpenMessageListener() {
            @Override
            public void onMessageOpend() {
                hideLoading();
            }
        });

        // category.getNeedLogin() 1：需要登录
        if (mCategory.getNeedLogin() == 1 && SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
            // The category needs login and no user is logged in, so the prompt is shown and
            // nothing is loaded.
            mUnLoginView.setVisibility(View.VISIBLE);
        } else {
            // A null adapter means no data is held yet; otherwise the fragment instance kept its
            // fields while its view was rebuilt, so the existing adapter, scroll position and
            // load-more state are reattached instead of loading again.
            if (mMessageListAdapter == null) {
                startLoading();
            } else {
                mElvMessage.setAdapter(mMessageListAdapter);
                mElvMessage.setSelection(mLastVisible);
                if (mMessageList.size() > 0) {
                    if (mMessageList.size() < mMessageList.get(0).getTotalCount()) {
                        mElvMessage.setPullLoadEnable(true);
                    } else {
                        mElvMessage.setPullLoadEnable(false);
                    }
                }
            }
        }
    }

    private void initView() {
        // 找出各个控件
        mUnLoginView = mContainer.findViewById(R.id.unloginView);
        mBtnLogin = (Button) mContainer.findViewById(R.id.btnLogin);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pleaseLoginFirst();
            }
        });
        // The list view's refresh and load-more callbacks below drive every network request in
        // this class.
        mElvMessage = (ExtListView) mContainer.findViewById(R.id.elvMessage);
        mElvMessage.setOnItemClickListener(new MessageItemClickListener());

        // 设置消息列表控件的各种参数
        mElvMessage.setPullRefreshEnable(true);
        mElvMessage.setPullLoadEnable(false);
        mElvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastVisible = firstVisibleItem;
            }
        });
        mElvMessage.setListViewListener(new ExtListView.ExtListViewListener() {

            @Override
            public void onRefresh() {
                // Load-more is turned off while the first page is reloading; the handler decides
                // whether to turn it back on.
                mElvMessage.setPullLoadEnable(false);

                // 更改标识，并且重新加载第一页
                mIsRefresh = true;
                mCurrentLoadPage = 1;
                loadMessageList(mCurrentLoadPage);
            }

            @Override
            public void onLoadMore() {
                // Refresh is turned off while loading more, for the same reason. The handler
                // turns it back on with the result, success or failure.
                mElvMessage.setPullRefreshEnable(false);

                // 更改标识，并且加载下一页
                if (mMessageList != null && !mMessageList.isEmpty()) {
                    // Page number derived from rows held, e.g. 45 rows gives 45 / 20 + 1 = 3.
                    mCurrentLoadPage = mMessageList.size() / MSG_PAGE_SIZE + 1;
                } else {
                    mCurrentLoadPage = 1;
                }
                loadMessageList(mCurrentLoadPage);
            }

            @Override
            public void updateRefreshTime(TextView tvTime) {
                // Shown by the list view's refresh header, from the per-category time stored on
                // each successful refresh.
                String lastRefreshTimeStr = getLastRefreshTimeStr();
                tvTime.setText(lastRefreshTimeStr);
            }
        });
    }

    /**
     * Shared by onActivityCreated and onResume, and only called while the adapter is null; it
     * creates the list and adapter that the handler and loadLocalMsg later fill.
     */
    private void startLoading() {
        // 如果适配器是空，则需要先加载本地的数据列表
        mMessageList = new ArrayList<MessageProfile>();

        // 设置消息列表适配器
        mMessageListAdapter = new MessageListAdapter(mActivity, mMessageList);
        mElvMessage.setAdapter(mMessageListAdapter);

        // 先加载本地数据
        loadLocalMsg();

        // 开始加载网络数据
        mElvMessage.startRelresh();
    }

    /**
     * Replaces the shown list with every cached message of this category for the current user, and
     * ends load-more paging.
     */
    private void loadLocalMsg() {
        String uid = getUid();
        // The empty-string uid from getUid is used when nobody is logged in, matching what the
        // worker stored.
        List<MessageProfile> msgList = mMessageCenterDao.findAllMessageProfile(mCategory.getId(), uid);
        if (msgList != null && !msgList.isEmpty()) {
            for (MessageProfile msg : msgList) {
                // 因为直接从数据库读取的数据，没有分类数据
                msg.setCategory(mCategory);
            }// end for
            // When the cache is empty the current list is left as it is.
            mMessageList.clear();
            mMessageList.addAll(msgList);
            mMessageListAdapter.notifyDataSetChanged();
        }
        mElvMessage.setPullLoadEnable(false);
    }

    /**
     * Formats the time since the last refresh into a count and a unit suffix; -1, the stored
     * default, gives the not-loaded text.
     */
    private String getLastRefreshTimeStr() {
        long lastRefreshTime = getLastRefreshTime();
        String lastRefreshTimeStr;
        if (lastRefreshTime < 0) {
            lastRefreshTimeStr = "未加载";
        } else {
            // Example: 150000 ms elapsed is at least 120000, so it becomes 150000 / 60000 = 2
            // minutes; 5400000 ms gives 1 hour; 259200000 ms gives 3 days.
            long intervalTime = System.currentTimeMillis() - lastRefreshTime;
            if (intervalTime < 2 * 60000) {
                // 小于2分钟
                lastRefreshTimeStr = "刚刚";
            } else if (intervalTime < 60 * 60000) {
                // 小于1小时
                int m = (int) (intervalTime / 60000);
                lastRefreshTimeStr = m + "分钟前";
            } else if (intervalTime < 24 * 60 * 60000) {
                // 小于1天
                int h = (int) (intervalTime / 3600000);
                lastRefreshTimeStr = h + "小时前";
            } else {
                int day = (int) (intervalTime / (24 * 60 * 60000));
                lastRefreshTimeStr = day + "天前";
            }
        }
        return lastRefreshTimeStr;
    }

    /**
     * Fetches one page on a new thread and reports only through mHandler; each failure path sends
     * a failure message and returns, so every call produces exactly one handler message.
     */
    private void loadMessageList(final int page) {

        // Runs on the calling thread, before the worker starts, so the login prompt is hidden once
        // a request is made.
        mContainer.findViewById(R.id.unloginView).setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = getMessageListUrl(mCategory.getId(), page);

                    // getMessageListUrl returns null when the application has no first-launch
                    // time, which is reported as a load failure.
                    if (url == null || url.trim().equals("")) {
                        mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, mActivity.getString(R.string.loading_failed)).sendToTarget();

                        return;
                    }// end if

                    String result = NetUtil.getString(url);

                    if (result == null || result.trim().equals("")) {
                        mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, mActivity.getString(R.string.loading_failed)).sendToTarget();
                        return;
                    }// end if
                    JSONObject joResult = new JSONObject(result);

                    // A missing "result" field also reads as 0 and is treated as failure, with
                    // errorMsg falling back to the loading-failed text.
                    int state = joResult.optInt("result", 0);

                    if (state == 0) {
                        // 表示加载失败，可用提示外部信息
                        final String errorMsg = joResult.optString("errorMsg", mActivity.getString(R.string.loading_failed));

                        mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, errorMsg).sendToTarget();

                        return;
                    }// end if
                    // Page data sits under "msg"; "totalCount" there is the size of the whole
                    // category, not of this page.
                    JSONObject joMsg = joResult.optJSONObject("msg");

                    int totalCount = joMsg.optInt("totalCount", 0);
                    if (totalCount > 0) {
                        JSONArray jaMessage = joMsg.optJSONArray("results");
                        final List<MessageProfile> msgList = new ArrayList<MessageProfile>();
                        for (int i = 0; i < jaMessage.length(); i++) {
                            JSONObject joMessage = jaMessage.optJSONObject(i);

                            if (joMessage != null) {
                                MessageProfile msg = new MessageProfile();

                                // Each row is stamped with the category, the current uid and the
                                // response's totalCount; the handler relies on the uid for the
                                // cache key and on the totalCount of the first row for paging.
                                msg.setCategory(mCategory);
                                String uid = getUid();
                                msg.setUid(uid);
                                msg.setId(joMessage.optInt("id"));
                                msg.setCataid(joMessage.optInt("cataid"));
                                msg.setTypeid(joMessage.optInt("typeid"));
                                msg.setTypename(joMessage.optString("typename"));
                                msg.setTitle(joMessage.optString("title"));
                                msg.setSender(joMessage.optString("sender"));
                                msg.setSendername(joMessage.optString("sendername"));
                                msg.setSendtime(joMessage.optLong("sendtime"));
                                msg.setEndtime(joMessage.optLong("endtime"));
                                msg.setUpdatetime(joMessage.optLong("updatetime"));
                                msg.setDescription(joMessage.optString("description"));
                                msg.setBody(joMessage.optString("body"));
                                msg.setLogoimg(joMessage.optString("logoimg"));
                                msg.setInvaild(joMessage.optInt("invaild"));
                                msg.setUnread(joMessage.optInt("unread"));
                                msg.setTotalCount(totalCount);

                                msgList.add(msg);

                            }// end if
                        }// end for

                        mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_SUCCESS, msgList).sendToTarget();

                    } else {
                        // No object is attached, so the handler sees a null list and treats it as
                        // no more messages.
                        mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_SUCCESS).sendToTarget();
                    }// end if

                } catch (Exception e) {

                    e.printStackTrace();

                    // Any exception, including JSON parse errors and network errors from NetUtil,
                    // is reported as the generic loading failure.
                    mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, mActivity.getString(R.string.loading_failed)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Casts the attached activity, so it assumes the fragment is hosted by MessageCenterActivity.
     */
    private MessageCenterActivity getMCActivity() {
        return (MessageCenterActivity) mActivity;
    }

    /**
     * Builds the GET URL for one page with query parameters; returns null while the application
     * reports no first-launch time.
     */
    private String getMessageListUrl(int categoryId, int page) throws Exception {
        long firstLaunchTime = ((GarteTorRoboApplication) mActivity.getApplication()).getFirstLaunchTime();
        if (firstLaunchTime <= 0) {
            return null;
        }// end if

        // A stored area or school id of zero or less is sent as an empty parameter, e.g. school id
        // -1 becomes "unitid=".
        String areaId = SaveLoginInfo.getAreaId(mActivity) <= 0 ? "" : SaveLoginInfo.getAreaId(mActivity) + "";
        String schoolId = SaveLoginInfo.getSchoolId(mActivity) <= 0 ? "" : SaveLoginInfo.getSchoolId(mActivity) + "";
        String uId = getUid();

        String url = String.format(Locale.getDefault(), "http://mc.m.library.example/apis/message/messageList.jspx?" +
                        "cataid=%d" +
                        "&clientid=%s" +
                        "&areaid=%s" +
                        "&unitid=%s" +
                        "&uid=%s" +
                        "&time=%s" +
                        "&cpage=%d" +
                        "&pageSize=%d" +
                        "&clientType=android",
                categoryId,
                uniqueId,
                areaId,
                schoolId,
                uId,
                firstLaunchTime,
                page,
                MSG_PAGE_SIZE);
        return url;
    }

    /**
     * Opens a tapped message through OpenMessageDelegate; only type ids 1 to 8 are opened, other
     * types show a toast.
     */
    class MessageItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (MessageProfile.class.isInstance(parent.getItemAtPosition(position))) {
                MessageProfile item = (MessageProfile) parent.getItemAtPosition(position);

                int itemId = item.getId();
                // mClickedItemId is compared with the tapped id; both branches below reset it to 0
                // after handling.
                if (itemId != mClickedItemId) {// 防止重复打开
                    mClickedItemId = item.getId();
                    int typeId = item.getTypeid();

                    // 类型 1~8 为支持打开的消息类型
                    switch (typeId) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            // The mask layer stays up until OpenMessageDelegate calls
                            // onMessageOpend, which runs hideLoading.
                            showLoading();
                            openMessageDelegate.openMessage(item);
                            mClickedItemId = 0;
                            break;
                        default:
                            // 不支持打开的消息类型
                            mClickedItemId = 0;
                            Toast.makeText(mActivity, "亲，此类信息(TYPE_ID = " + typeId + ")暂且无法打开", Toast.LENGTH_SHORT).show();
                    }

                    // Redraws the rows after a tap, in case the adapter shows state changed by
                    // opening the message.
                    mMessageListAdapter.notifyDataSetChanged();
                }// end if
            }// end if
        }// end method
    }// end class

    private void saveRefreshTime(long time) {
        SharedPreferences sp = mActivity.getSharedPreferences("gartetor", Context.MODE_PRIVATE);
        // Key example: category id 3 gives "message_center_last_refresh_time_category_id_3" in the
        // "gartetor" preferences file.
        sp.edit().putLong(SP_KEY_LAST_REFRESH_TIME + "_category_id_" + mCategory.getId(), time).commit();
    }

    private long getLastRefreshTime() {
        SharedPreferences sp = mActivity.getSharedPreferences("gartetor", Context.MODE_PRIVATE);
        return sp.getLong(SP_KEY_LAST_REFRESH_TIME + "_category_id_" + mCategory.getId(), -1);
    }

    /**
     * With no school chosen (school id -1) the user is first sent to pick a school, otherwise to
     * login; in both cases a configured action string takes precedence over the built-in activity.
     */
    public void pleaseLoginFirst() {
        Intent intent = new Intent();
        if (SaveLoginInfo.getSchoolId(mActivity) == -1) {
            if (ApplicationConfig.SelectSchoolAction != null) {
                intent.setAction(ApplicationConfig.SelectSchoolAction);
            } else {
                intent.setClass(mActivity, SchoolDistrictActivity.class);
            }// end if
        } else {
            if (ApplicationConfig.LoginAction != null) {
                intent.setAction(ApplicationConfig.LoginAction);
            } else {
                intent.setClass(mActivity, LoginActivity.class);
            }// end if
        }// end if
        startActivityForResult(intent, REQUEST_CODE_MESSAGE_CENTER_LOGIN);
    }

    /**
     * Rechecks login on every resume, e.g. after returning from the login screen, and starts
     * loading if the category is now allowed and nothing is loaded yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCategory != null) {
            if (mCategory.getNeedLogin() == 1 && SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
                mUnLoginView.setVisibility(View.VISIBLE);
            } else if (mMessageListAdapter == null) {
                startLoading();
            }
        }

    }

    /**
     * Shows the host activity's mask layer while a message is being opened.
     */
    private void showLoading() {
        MessageCenterActivity mcActivity = getMCActivity();
        if (mcActivity != null) {
            mcActivity.popUpMaskLayer();
        }
    }

    private void hideLoading() {
        MessageCenterActivity mcActivity = getMCActivity();
        if (mcActivity != null) {
            mcActivity.dismissMaskLayer();
        }
    }

    /**
     * Returns an empty string instead of null when no uid is stored, so URLs, cached rows and
     * cache queries all use the same value.
     */
    private String getUid () {
        return SaveLoginInfo.getUid(mActivity) == null ? "" : SaveLoginInfo.getUid(mActivity);
    }

}
