/*
 * Draws a row of page-indicator dots: a RelativeLayout centers one horizontal LinearLayout, and
 * addImgViewChild inserts each dot into it as an ImageView. changeSelectedView later repaints
 * every dot. Selection works by view identity, so the caller must pass one of the container's own
 * children, which it can reach through getContainer(). The repaint is posted to the view's message
 * queue rather than run at once, so the dot images change on a later pass of the UI thread.
 */
package com.gartetor.superlibxiangan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartetor.superlibxiangan.R;
import com.gartetor.util.DisplayUtil;

public class PagerOnMainIndicator extends RelativeLayout {

	protected static final String TAG = PagerOnMainIndicator.class
            .getSimpleName();

    private LinearLayout container;
    private Context context;

    public LinearLayout getContainer() {
		return container;
	}

	public PagerOnMainIndicator(Context context) {
        this(context, null);
    }

    public PagerOnMainIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // ViewGroups skip drawing by default; clearing the flag lets the invalidate() after a
        // selection change reach a draw pass.
        setWillNotDraw(false);
        setGravity(Gravity.CENTER);

        initBackgroudContainer(context);
        container = new LinearLayout(getContext());// view容器
        LayoutParams layout = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
     * 增加图片View对象
     */
    public void addImgViewChild(int position,final int drawable) {
        ImageView imageView = new ImageView(getContext());// 子标签容器
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtil.dp2px(context, 2);
        params.rightMargin = DisplayUtil.dp2px(context, 2);
        imageView.setImageResource(drawable);
        params.gravity = Gravity.CENTER;
        // position is an index among the existing dots, so it must lie between 0 and the current
        // child count. Each dot keeps 2dp on each side and starts with the caller's drawable.
        container.addView(imageView, position, params);
    }

    public void changeSelectedView(final View child) {

        this.post(new Runnable() {
            @Override
            public void run() {
                changeDotImage4All(child);
                invalidate();
            }
        });

    }

    /**
     * 改变被选中view
     * @param v
     */
    private void changeDotImage4All(View v) {
        // Every ImageView child gets point1 if it is the given view and point2 otherwise. So
        // exactly one dot shows as selected when v is a child, and none does when it is not.
        for (int i = 0; i < container.getChildCount(); i++) {//遍历所有第一层子标签
            View child=container.getChildAt(i);
            // View does not override equals, so only the very same instance counts as a match.
            if(child.equals(v)){
                if(child instanceof ImageView){//做相应改变
                    ImageView view = (ImageView) child;
                    view.setImageResource(R.drawable.point1);
                }
            }else{
                if(child instanceof ImageView){//做相应改变
                    ImageView view = (ImageView) child;
                    view.setImageResource(R.drawable.point2);
                }
            }

        }
    }

}
