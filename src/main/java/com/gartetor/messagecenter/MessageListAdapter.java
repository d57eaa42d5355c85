/*
 * Adapts a list of message profiles to rows that show the title, sender name, send time and an
 * unread badge. It keeps the caller's list instance, so the caller must call notifyDataSetChanged
 * after changing it. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.gartetor.messagecenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.superlib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MessageProfile> mMessageList;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	public MessageListAdapter(Context context, List<MessageProfile> messageList) {
		mInflater = LayoutInflater.from(context);
		mMessageList = messageList;
	}

	@Override
	public int getCount() {
		return mMessageList.size();
	}

	@Override
	public MessageProfile getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the message ids, not positions.
		return mMessageList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only for new rows; a recycled row already carries its
		// holder in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_message_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvMessageTitle);
			viewHolder.tvSender = (TextView) convertView.findViewById(R.id.tvMessageSender);
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tvMessageSendTime);
			viewHolder.tvUnread = (TextView) convertView.findViewById(R.id.tvMessageUnread);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MessageProfile item = getItem(position);
		viewHolder.tvTitle.setText(item.getTitle());
		viewHolder.tvSender.setText(item.getSendername());
		// 发送时间为毫秒
		viewHolder.tvSendTime.setText(item.getSendtime() > 0 ? mDateFormat.format(new Date(item.getSendtime())) : "");
		// Any nonzero unread value shows the badge; the send time above is left blank when it is
		// zero or negative, instead of being formatted as a 1970 date.
		viewHolder.tvUnread.setVisibility(item.getUnread() != 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tvTitle;
		TextView tvSender;
		TextView tvSendTime;
		TextView tvUnread;
	}
}
