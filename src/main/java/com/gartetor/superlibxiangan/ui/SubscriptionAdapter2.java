/*
 * Adapts subscribed channels to grid tiles, and a null entry in the list becomes the add tile.
 * Each getView call inflates a new tile, sizes it so all rows fit the parent height, and attaches
 * click, long-click and delete handlers bound to that position and item. Edit mode only controls
 * the delete buttons and is read while tiles are built, so after setEditMode the grid must be
 * redrawn, for example with notifyDataSetChanged, before the change shows.
 */
package com.gartetor.superlibxiangan.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.superlibxiangan.R;
import com.gartetor.util.DisplayUtil;

import java.util.List;

/**
 * 订阅网格的适配器，末尾的 null 为添加按钮
 */
public class SubscriptionAdapter2 extends BaseAdapter {
	private static final int NUM_COLUMNS = 3;

	private Context mContext;
	private LayoutInflater mInflater;
	private List<RssChannelInfo> mChannelList;
	private int mParentHeight;
	private boolean editMode = false;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	private OnItemClickListener mOnItemClickListener;
	private OnItemEditorListener mOnItemEditorListener;

	public SubscriptionAdapter2(Context context, List<RssChannelInfo> channelList, int parentHeight) {
		mContext = context;
		mChannelList = channelList;
		mParentHeight = parentHeight;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mChannelList == null ? 0 : mChannelList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChannelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each tile's listeners always capture the current position
		// and item.
		View view = mInflater.inflate(R.layout.subscription_content_item1, null);
		ImageView ivCover = (ImageView) view.findViewById(R.id.ivSubscriptionItemCover);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvSubscriptionItemTitle);
		ImageButton ibtnDelete = (ImageButton) view.findViewById(R.id.ibtnSubscriptionDelete);
		final RssChannelInfo item = mChannelList.get(position);
		if (mParentHeight > 0) {
			// Ceiling division: for example, 7 tiles give (7 + 2) / 3 = 3 rows. getView runs only
			// for existing positions, so rows is at least 1.
			int rows = (getCount() + NUM_COLUMNS - 1) / NUM_COLUMNS;
			// Subtracts one 6 dp gap per row plus one extra gap; with a 600 px parent and a 12 px
			// gap, that is (600 - 48) / 3 = 184 px per tile.
			int itemHeight = (mParentHeight - DisplayUtil.dp2px(mContext, 6.0F) * (rows + 1)) / rows;
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		}
		if (item == null) {
			ivCover.setImageResource(android.R.drawable.ic_input_add);
			tvTitle.setText("添加");
			ibtnDelete.setVisibility(View.GONE);
		} else {
			// A locally cached cover for the channel's uuid comes first; without one, resource
			// types 0, 10 and 15 get the web app icon and all others get the RSS icon.
			Bitmap bmp = mImageLoader.loadLocalImageSync(ResourcePathGenerator.getLocalSiteCoverPath(item.getUuid()));
			if (bmp != null) {
				ivCover.setImageBitmap(bmp);
			} else if (item.getResourceType() == 0 || item.getResourceType() == 10 || item.getResourceType() == 15) {
				ivCover.setImageResource(R.drawable.channel_webapp_default);
			} else {
				ivCover.setImageResource(R.drawable.channel_rss_nomal_icon);
			}
			tvTitle.setText(item.getChannel());
			ibtnDelete.setVisibility(editMode ? View.VISIBLE : View.GONE);
			ibtnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemEditorListener != null) {
						mOnItemEditorListener.onDelete(position, item);
					}
				}
			});
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					// For the add tile, the item passed is null.
					mOnItemClickListener.onItemClick(item);
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnItemEditorListener != null) {
					mOnItemEditorListener.onEditingStarted();
				}
				// Returning true consumes the long press, so no click follows it; it also fires on
				// the add tile.
				return true;
			}
		});
		return view;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemEditorListener(OnItemEditorListener listener) {
		mOnItemEditorListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(RssChannelInfo item);
	}

	public interface OnItemEditorListener {
		void onEditingStarted();

		void onDelete(int position, RssChannelInfo item);
	}
}
