package com.gartetor.superlibxiangan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.superlibxiangan.R;
import com.gartetor.util.DisplayUtil;

import java.util.List;

/**
 * Shows settings labels in a 3-column grid. Rows are sized so that all of them fill the parent
 * height.
 */
public class SettingsAdapter extends ArrayAdapter<String> {

	private static final int RESOURCE_ID = R.layout.item_settings;
	private static final int NUM_COLUMNS = 3;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> mSettingsList;
	private int mParentHeight;
	private String cacheSize;
	
	public SettingsAdapter(Context context, List<String> objects,int parentHeight) {
		super(context, RESOURCE_ID, objects);
		mContext = context;
		mSettingsList = objects;
		mParentHeight = parentHeight;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(RESOURCE_ID, null);
			viewHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			viewHolder.tvText = (TextView) convertView.findViewById(R.id.tvText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Height is applied on every bind, including to recycled views.
		initConvertView(viewHolder);

		// A recycled view may still show a badge or text from another item, so both start hidden.
		viewHolder.tvCount.setVisibility(View.GONE);
		viewHolder.tvText.setVisibility(View.GONE);
		
		String item = getItem(position);
		viewHolder.tvTitle.setText(String.valueOf(item));
		// The icon is cleared so that a label with no match does not keep a recycled view's old
		// icon.
		viewHolder.ivIcon.setImageResource(android.R.color.transparent);
		// Items are matched by their display string, so list entries must equal these string
		// resources.
		if (mContext.getString(R.string.setting_my_favorites).equals(item)) {
			viewHolder.ivIcon.setImageResource(R.drawable.settings_favourites);
		} else if(mContext.getString(R.string.scan_history).equals(item)){
			viewHolder.ivIcon.setImageResource(R.drawable.settings_scan_history);
		} else if (mContext.getString(R.string.settings_account_bind).equals(item)) {
			viewHolder.ivIcon.setImageResource(R.drawable.settings_account_bind);
		} else if (mContext.getString(R.string.learn_history).equals(item)) {
			viewHolder.ivIcon.setImageResource(R.drawable.ic_settings_my_reservation);
		} else if (mContext.getString(R.string.setting_feedback).equals(item)) {
			viewHolder.ivIcon.setImageResource(R.drawable.settings_feedback);
			int unReadMsgCount = SaveLoginInfo.getFeedbackUnReadCount(mContext);
			if (unReadMsgCount <= 0) {
				viewHolder.tvCount.setVisibility(View.GONE);
			} else {
				// Counts are capped at 99 for the badge; 150 shows "99".
				if (unReadMsgCount > 99) {
					unReadMsgCount = 99;
				}
				viewHolder.tvCount.setText(unReadMsgCount + "");
				viewHolder.tvCount.setVisibility(View.VISIBLE);
			}
		} else if (mContext.getString(R.string.settings_offline_download).equals(item)) {
			viewHolder.ivIcon.setImageResource(R.drawable.settings_offline_download);
		} else if (mContext.getString(R.string.settings_offline_download_setup).equals(item)) {
			viewHolder.ivIcon.setImageResource(R.drawable.settings_offline_download_setup);
		} else if (mContext.getString(R.string.settings_clean_cache).equals(item)) {
			viewHolder.ivIcon.setImageResource(R.drawable.settings_clean_cache);
			//显示缓存
			if (cacheSize==null||cacheSize.trim().equals("")) {
				cacheSize = "(0.00B)";
			}
			viewHolder.tvText.setText(cacheSize);
			viewHolder.tvText.setVisibility(View.VISIBLE);
		} else if (mContext.getString(R.string.message_center).equals(item)) {
			viewHolder.ivIcon.setImageResource(R.drawable.settings_message_center);
			int unReadMsgCount = SaveLoginInfo.getMessageCenterUnReadCount(mContext);
			if (unReadMsgCount <= 0) {
				viewHolder.tvCount.setVisibility(View.GONE);
			} else {
				if (unReadMsgCount > 99) {
					unReadMsgCount = 99;
				}
				viewHolder.tvCount.setText(unReadMsgCount + "");
				viewHolder.tvCount.setVisibility(View.VISIBLE);
			}
		} else if (mContext.getString(R.string.settings_about).equals(item)) {
			viewHolder.ivIcon.setImageResource(R.drawable.settings_about);
		}

		return convertView;
	}

	private void initConvertView(ViewHolder viewHolder){
		// Sizing is skipped when the parent height is unknown or the list is empty. This also
		// keeps rows from being 0 in the division below.
		if (viewHolder == null || mParentHeight <= 0 
				||mSettingsList == null || mSettingsList.isEmpty()){
			return;
		}
		// Ceiling division: 7 items over 3 columns gives (7 + 2) / 3 = 3 rows.
		int rows = (mSettingsList.size() + NUM_COLUMNS - 1) / NUM_COLUMNS; 
		int itemHeight = (mParentHeight 
				- DisplayUtil.dp2px(mContext, 1.0F) * (rows - 1)) / rows;
		ViewGroup.LayoutParams lp = viewHolder.rlContent.getLayoutParams();
		lp.height = itemHeight;
		viewHolder.rlContent.setLayoutParams(lp);
	}
	
	static class ViewHolder {
		RelativeLayout rlContent;
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvCount;
		TextView tvText;
	}
	
	/**
	 * The new size appears only when the cache row is next bound.
	 */
	public void setCacheSize(String cacheSize) {
		this.cacheSize = cacheSize;
	}

}
