/*
 * Shows the views of a ListAdapter in fixed-width columns, always placing the next item under the
 * column whose bottom is currently highest on screen (the shortest column). populate() rebuilds
 * every child from the adapter whenever the adapter is set or reports a change. onMeasure() then
 * measures each child and records its position in mItemLefts and mItemTops, and onLayout() places
 * the children at those recorded positions. onLayout() therefore depends on a measure pass having
 * run for the current children.
 */
package com.gartetor.superlibxiangan.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 瀑布流网格：把适配器的每个条目放到当前最短的一列
 */
public class StaggeredGridView extends ViewGroup {

	private ListAdapter mAdapter;
	private int mColumnCount = 2;
	private int mItemMargin = 0;
	/**
	 * Both arrays are indexed by child position and rewritten on every measure pass; onLayout only
	 * reads them.
	 */
	private int[] mItemLefts = new int[0];
	private int[] mItemTops = new int[0];

	/**
	 * Any change or invalidation in the adapter discards all children and rebuilds them, because
	 * there is no per-item diffing.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * onMeasure divides the usable width by this value, so it needs to be at least 1.
	 */
	public void setColumnCount(int columnCount) {
		mColumnCount = columnCount;
		requestLayout();
	}

	public void setItemMargin(int itemMargin) {
		mItemMargin = itemMargin;
		requestLayout();
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so that its later changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		populate();
	}

	/**
	 * The views are fetched with no convertView, so every child is new. The in-layout add and
	 * remove calls avoid a layout request per child; one requestLayout at the end covers all of
	 * them.
	 */
	private void populate() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, i, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Margins sit on both outer edges and between columns. With width 1000, margin 10 and 2
		// columns, the column width is (1000 - 30) / 2 = 485, and the lefts are 10 and 10 + 495 =
		// 505.
		int columnWidth = (width - mItemMargin * (mColumnCount + 1)) / mColumnCount;
		int[] columnBottoms = new int[mColumnCount];
		int count = getChildCount();
		mItemLefts = new int[count];
		mItemTops = new int[count];
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Only a positive fixed height is forced. MATCH_PARENT, WRAP_CONTENT or 0 fall through
			// to UNSPECIFIED, so the child picks its own height.
			int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(columnWidth, 0), MeasureSpec.EXACTLY), heightSpec);
			// The comparison is strict, so on a tie the lower column index wins and the first
			// items fill the columns left to right.
			int column = 0;
			for (int c = 1; c < mColumnCount; c++) {
				if (columnBottoms[c] < columnBottoms[column]) {
					column = c;
				}
			}
			mItemLefts[i] = mItemMargin + column * (columnWidth + mItemMargin);
			mItemTops[i] = columnBottoms[column] + mItemMargin;
			// With margin 10 and an empty column, the first item's top is 10. An item 200 tall
			// moves that column's bottom to 210, so the next item in that column starts at 220.
			columnBottoms[column] = mItemTops[i] + child.getMeasuredHeight();
		}
		int contentHeight = 0;
		// Uses the tallest column plus a bottom margin. With no children this is just the margin.
		for (int bottom : columnBottoms) {
			contentHeight = Math.max(contentHeight, bottom + mItemMargin);
		}
		setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The length check covers children added after the last measure, which have no recorded
		// position yet.
		for (int i = 0; i < getChildCount() && i < mItemTops.length; i++) {
			View child = getChildAt(i);
			child.layout(mItemLefts[i], mItemTops[i], mItemLefts[i] + child.getMeasuredWidth(),
					mItemTops[i] + child.getMeasuredHeight());
		}
	}
}
