package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.util.DisplayUtil;

/**
 * Stand-in for the framework's refreshable list: a ListView with a header showing the last refresh
 * time (pull down at the top to refresh) and a "load more" footer.
 */
public class ExtListView extends ListView {

	public interface ExtListViewListener {
		void onRefresh();

		void onLoadMore();

		void updateRefreshTime(TextView tvTime);
	}

	private static final int PULL_DP = 60;

	private ExtListViewListener mListener;
	private TextView mTvHeaderHint;
	private TextView mTvRefreshTime;
	private TextView mTvFooter;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private float mDownY = -1;

	public ExtListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExtListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = DisplayUtil.dp2px(context, 8);
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		header.setPadding(pad, pad, pad, pad);
		mTvHeaderHint = new TextView(context);
		mTvHeaderHint.setText("下拉刷新");
		mTvRefreshTime = new TextView(context);
		header.addView(mTvHeaderHint);
		header.addView(mTvRefreshTime);
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		mTvFooter = new TextView(context);
		mTvFooter.setText("加载更多");
		mTvFooter.setGravity(Gravity.CENTER);
		mTvFooter.setPadding(pad, pad * 2, pad, pad * 2);
		mTvFooter.setVisibility(View.GONE);
		mTvFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPullLoadEnable && !mLoading && mListener != null) {
					mLoading = true;
					mTvFooter.setText("正在加载…");
					mListener.onLoadMore();
				}
			}
		});
		footer.addView(mTvFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setListViewListener(ExtListViewListener listener) {
		mListener = listener;
		updateHeader();
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mTvFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void startRelresh() {
		mRefreshing = true;
		mTvHeaderHint.setText("正在刷新…");
		updateHeader();
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mTvHeaderHint.setText("下拉刷新");
		updateHeader();
	}

	public void stopLoadMore() {
		mLoading = false;
		mTvFooter.setText("加载更多");
	}

	private void updateHeader() {
		if (mListener != null) {
			mListener.updateRefreshTime(mTvRefreshTime);
		}
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (mDownY < 0 && isAtTop()) {
				mDownY = ev.getY();
			} else if (mDownY >= 0 && mPullRefreshEnable && !mRefreshing && isAtTop()
					&& ev.getY() - mDownY >= DisplayUtil.dp2px(getContext(), PULL_DP)) {
				mDownY = -1;
				startRelresh();
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				mDownY = -1;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
