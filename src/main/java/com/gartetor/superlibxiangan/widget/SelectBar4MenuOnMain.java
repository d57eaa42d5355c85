/*
 * Builds a bottom menu bar: a 45dp-high horizontal LinearLayout holding clickable cells, separated
 * by divider Views 1dp wide and 30dp high. addChild appends a text cell and addImgViewChild
 * appends an image cell. Each cell is an outer LinearLayout wrapping an inner LinearLayout whose
 * first child is the TextView or ImageView. A click hands the outer cell to the caller's callback.
 * Passing that same view to changeSelectedView highlights it and resets the other cells, a pass
 * that relies on this nesting.
 */
package com.gartetor.superlibxiangan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.superlibxiangan.R;
import com.gartetor.util.DisplayUtil;

public class SelectBar4MenuOnMain extends RelativeLayout {
	protected static final String TAG = SelectBar4MenuOnMain.class.getSimpleName();

	private LinearLayout container;

	public LinearLayout getContainer() {
		return container;
	}

	public SelectBar4MenuOnMain(Context context) {
		this(context, null);
	}

	public SelectBar4MenuOnMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setGravity(Gravity.CENTER_VERTICAL);

		initBackgroudContainer(context);
		container = new LinearLayout(getContext());
		LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
				DisplayUtil.dp2px(getContext(), 45));
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);
		container.setLayoutParams(layout);
		this.addView(container);
	}

	private void initBackgroudContainer(Context context) {

	}

	public void onScrollTo(int position, float positionOffset) {
		requestLayout();
	}

	/**
	 * The cell is always appended; position only decides whether a divider follows it.
	 */
	public void addChild(int position, String title, final SelectedViewOnClickCallBack callback) {

		LinearLayout containerText = new LinearLayout(getContext());
		LayoutParams layout0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Four text cells and one 60dp cell share the screen width less 4px. If dp2px(60) gives
		// 180 on a 1080px screen, each text cell is (1080 - 4 - 180) / 4 = 224px wide.
		layout0.width = (DisplayUtil.getScreenWidthInPx(getContext()) - 4 - DisplayUtil.dp2px(getContext(), 60)) / 4;
		containerText.setOrientation(LinearLayout.HORIZONTAL);
		containerText.setGravity(Gravity.CENTER);
		containerText.setLayoutParams(layout0);
		container.addView(containerText);

		LinearLayout container1 = new LinearLayout(getContext());
		LayoutParams layout = new LayoutParams(DisplayUtil.dp2px(getContext(), 70),
				DisplayUtil.dp2px(getContext(), 45));
		container1.setOrientation(LinearLayout.HORIZONTAL);
		container1.setGravity(Gravity.CENTER);
		container1.setLayoutParams(layout);
		containerText.addView(container1);

		TextView textView = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textView.setText(title);
		textView.setTextSize(14);
		textView.setTextColor(getResources().getColor(android.R.color.white));
		textView.setGravity(Gravity.CENTER);
		// The listener sits on the outer cell, so the callback receives the same view that
		// changeTextColor4All compares against.
		containerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClickCallBack(v);
			}
		});
		container1.addView(textView, params);

		// Positions 0 to 3 get a divider after them; position 4 or more gets none.
		if (position < 4) {
			View view1 = new View(getContext());
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DisplayUtil.dp2px(getContext(), 1),
					DisplayUtil.dp2px(getContext(), 30));
			params1.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			view1.setBackgroundColor(getResources().getColor(R.color.mainbottom_deliverline_bg));
			container.addView(view1, params1);
		}
	}

	/**
	 * 增加图片View对象
	 *
	 */
	public void addImgViewChild(int position, int drawable, final SelectedViewOnClickCallBack callback) {

		LinearLayout containerImage = new LinearLayout(getContext());
		LayoutParams layout0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Image cells are a fixed 60dp wide, the same 60dp that is subtracted when sizing text
		// cells.
		layout0.width = DisplayUtil.dp2px(getContext(), 60);
		containerImage.setOrientation(LinearLayout.HORIZONTAL);
		containerImage.setGravity(Gravity.CENTER);
		containerImage.setLayoutParams(layout0);
		container.addView(containerImage);

		LinearLayout container2 = new LinearLayout(getContext());
		LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dp2px(getContext(), 45));
		layout.width = DisplayUtil.dp2px(getContext(), 60);
		container2.setOrientation(LinearLayout.HORIZONTAL);
		container2.setGravity(Gravity.CENTER);
		container2.setLayoutParams(layout);
		// The image cell starts with main_bottom_item, the same background that
		// changeTextColor4All gives the selected cell.
		container2.setBackgroundResource(R.drawable.main_bottom_item);
		containerImage.addView(container2);

		ImageView imageView = new ImageView(getContext());// 子标签容器
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageView.setImageResource(drawable);
		params.gravity = Gravity.CENTER;
		containerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClickCallBack(v);
			}
		});
		container2.addView(imageView, params);

		// Unlike a text cell, an image cell is always followed by a divider.
		View view1 = new View(getContext());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DisplayUtil.dp2px(getContext(), 1),
				DisplayUtil.dp2px(getContext(), 30));
		params1.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		view1.setBackgroundColor(getResources().getColor(R.color.mainbottom_deliverline_bg));
		container.addView(view1, params1);
	}

	public void changeSelectedView(final View child) {

		this.post(new Runnable() {
			@Override
			public void run() {
				changeTextColor4All(child);
				invalidate();
			}
		});
	}

	/**
	 * 改变被选中view
	 * 
	 */
	private void changeTextColor4All(View v) {
		// Only LinearLayout children are cells; the plain divider Views fail the instanceof test
		// and are skipped.
		for (int i = 0; i < container.getChildCount(); i++) {// 遍历所有第一层子标签
			if (container.getChildAt(i) instanceof LinearLayout) {
				LinearLayout child = (LinearLayout) container.getChildAt(i);
				// Each cell's first child is its inner box, and that box's first child is the
				// title or icon, as addChild and addImgViewChild build them.
				LinearLayout childChild = (LinearLayout) child.getChildAt(0);
				View ccChild = childChild.getChildAt(0);
				// View keeps equals as identity, so v must be an outer cell view, such as the one
				// passed to the click callback.
				if (child.equals(v)) {
					childChild.setBackgroundResource(R.drawable.main_bottom_item);
					if (ccChild instanceof ImageView) {
						ImageView view = (ImageView) ccChild;
						// A selected image cell shows home1 and an unselected one shows home2,
						// replacing whichever drawable the cell was built with.
						view.setImageResource(R.drawable.home1);
					} else if (ccChild instanceof TextView) {
						TextView view = (TextView) ccChild;
						view.setTextColor(getResources().getColor(R.color.mainbottom_bg));
					}
				} else {
					// Resource id 0 removes the background, so only the selected cell keeps
					// main_bottom_item.
					childChild.setBackgroundResource(0);
					if (ccChild instanceof ImageView) {
						ImageView view = (ImageView) ccChild;
						view.setImageResource(R.drawable.home2);
					} else if (ccChild instanceof TextView) {
						TextView view = (TextView) ccChild;
						view.setTextColor(getResources().getColor(android.R.color.white));
					}
				}
			}
		}
	}

	/**
	 * The caller implements this to react to a cell click; the argument is the clicked outer cell.
	 */
	public interface SelectedViewOnClickCallBack {
		public void onClickCallBack(View view);
	}
}
