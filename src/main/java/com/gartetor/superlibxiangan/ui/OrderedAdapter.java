/*
 * Binds a list of channel entries to reusable item views for an Android adapter view, keeping each
 * row's child views in a holder stored as the row's tag. getView picks one of two renderers by the
 * entry's resource type. Types 10 and 0 get a centred, padded cover with a default icon when no
 * local cover loads. Other types get a full-size cropped cover when one loads, or a default icon
 * otherwise. A shared edit-mode flag decides whether delete buttons show, and taps on them go to a
 * registered listener; touching a row briefly darkens an overlay view.
 */
package com.gartetor.superlibxiangan.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.superlibxiangan.R;
import com.gartetor.util.DisplayUtil;

import java.util.List;

public class OrderedAdapter extends BaseAdapter {
    protected Context context;
    private LayoutInflater layoutInflater;
    private List<RssChannelInfo> channelList;
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();
    private boolean editMode = false;
    private OnItemDeleteListener onItemDeleteListener;

    public OrderedAdapter(Context context, List<RssChannelInfo> channelList) {
        super();
        this.context = context;
        this.channelList = channelList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public Object getItem(int position) {
        return channelList == null ? null : channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when entries are removed or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent means layout params on the XML root are not applied.
            convertView = layoutInflater.inflate(R.layout.subscription_content_item1, null);
            viewHolder = new ViewHolder();
            viewHolder.vContainer = convertView.findViewById(R.id.vContainer);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivSubscriptionItemCover);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvSubscriptionItemTitle);
            viewHolder.ibtnDelete = (ImageButton) convertView.findViewById(R.id.ibtnSubscriptionDelete);
            viewHolder.cover_view = convertView.findViewById(R.id.cover_view);
            // Storing the holder as the tag lets recycled views skip the lookups; the touch
            // listener below also reads it back.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final RssChannelInfo channelInfo = channelList.get(position);
        setChannelView(position, viewHolder, channelInfo);
        // The listener is replaced on every bind so the captured entry and position match the row
        // now shown, not the one a recycled view last displayed.
        viewHolder.ibtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemDeleteListener != null) {
                    onItemDeleteListener.onDelete(channelInfo, position);
                }
            }
        });
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                View v = viewHolder.cover_view;
                // ARGB 0x4c000000 is black at alpha 0x4c (76 of 255, about 30%). The delayed task
                // clears it after 500 ms even if no UP or CANCEL reaches this view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(0x4c000000);
                    v.postDelayed(new ChangeViewBackgroundTask(v), 500);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(android.R.color.transparent);
                }
                // Returning false leaves the event unconsumed, so the view's own touch and click
                // handling still runs.
                return false;
            }
        });
        return convertView;
    }

    protected void setChannelView(int position, ViewHolder viewHolder, RssChannelInfo channelInfo) {
        // Only values 10 and 0 take the web-app layout; every other value renders as RSS.
        if (channelInfo.getResourceType() == 10 || channelInfo.getResourceType() == 0) {
            setWebAppView(position, viewHolder, channelInfo);
        } else {
            setRssView(position, viewHolder, channelInfo);
        }
    }

    private void setWebAppView(int position, ViewHolder viewHolder, RssChannelInfo channelInfo) {
        // Layout params are reset on every bind because a recycled holder may still carry the
        // full-size params set in setRssView.
        setCoverLayoutParams(viewHolder);
        Bitmap bmp = loadImage(channelInfo.getUuid());
        if (bmp != null) {
            viewHolder.ivCover.setImageBitmap(bmp);
        } else {
            viewHolder.ivCover.setImageResource(R.drawable.channel_webapp_default);
        }
        viewHolder.tvTitle.setText(channelInfo.getChannel());
        // Resource 0 removes any title background left from an RSS row with an image.
        viewHolder.tvTitle.setBackgroundResource(0);
        viewHolder.vContainer.setBackgroundColor(context.getResources().getColor(R.color.rss_bg));
        viewHolder.ibtnDelete.setVisibility(View.GONE);
        viewHolder.cover_view.setBackgroundResource(android.R.color.transparent);
        // Web-app entries offer delete only in edit mode and only when their focus value is 0.
        if (editMode
                && channelInfo.getFocus() == 0) {
            viewHolder.ibtnDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ibtnDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Centres a wrap-content cover with a 10 dp bottom gap and stretches the image to the view's
     * bounds.
     */
    public void setCoverLayoutParams(ViewHolder viewHolder) {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewHolder.ivCover.setPadding(0, 0, 0, DisplayUtil.dp2px(context, 10.0F));
        viewHolder.ivCover.setLayoutParams(lps);
        viewHolder.ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private Bitmap loadImage(String id) {
        String imagePath = ResourcePathGenerator.getLocalSiteCoverPath(id);
        return mImageLoader.loadLocalImageSync(imagePath);
    }

    public void setRssView(int position, ViewHolder viewHolder, RssChannelInfo channelInfo) {
        Bitmap bmp = loadImage(channelInfo.getUuid());
        viewHolder.tvTitle.setText(channelInfo.getChannel());
        // Without a local image, the row uses the same centred layout as web-app entries, with the
        // RSS default icon.
        if (bmp == null) {
            setCoverLayoutParams(viewHolder);
            viewHolder.vContainer.setBackgroundColor(context.getResources().getColor(R.color.rss_bg));
            viewHolder.ivCover.setImageResource(R.drawable.channel_rss_nomal_icon);
            viewHolder.tvTitle.setBackgroundResource(0);
        } else {
            // With an image, the cover fills the item with no padding and is cropped to fit, and
            // the title gets the text_bg background.
            viewHolder.ivCover.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewHolder.ivCover.setPadding(0, 0, 0, 0);
            viewHolder.ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.vContainer.setBackgroundResource(android.R.color.transparent);
            viewHolder.ivCover.setImageBitmap(bmp);
            viewHolder.tvTitle.setBackgroundResource(R.color.text_bg);
            viewHolder.cover_view.setBackgroundResource(android.R.color.transparent);
        }
        // Unlike web-app entries, every RSS entry shows delete in edit mode, whatever its focus
        // value.
        if (editMode) {
            viewHolder.ibtnDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ibtnDelete.setVisibility(View.GONE);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Only stores the flag; visible rows change after notifyDataSetChanged rebinds them.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Receives the entry and the position it had when its row was bound; the adapter removes
     * nothing itself.
     */
    public interface OnItemDeleteListener {
        void onDelete(RssChannelInfo channelInfo, int position);
    }

    /**
     * Caches the child views of one inflated row; cover_view is the overlay tinted on touch.
     */
    protected class ViewHolder {
        public TextView tvTitle;
        public ImageView ivCover;
        public View vContainer;
        public ImageButton ibtnDelete;
        public View cover_view;
    }

    class ChangeViewBackgroundTask implements Runnable {
        private View view;

        public ChangeViewBackgroundTask(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setBackgroundResource(android.R.color.transparent);
            // Dropping the reference after the single run releases the view once the task
            // finishes.
            view = null;
        }
    }
}
