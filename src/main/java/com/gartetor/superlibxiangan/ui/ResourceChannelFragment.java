/*
 * Shows resource channels in a three-column grid. onCreateView binds the adapter to channelList
 * itself, so fillChannels refills that same list and only has to notify the adapter.
 * onActivityCreated builds the catalog URL and runs an async load whose result reaches
 * fillChannels. A tap opens the channel's content screen with the chosen entry as an extra.
 */
package com.gartetor.superlibxiangan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.superlibxiangan.R;
import com.gartetor.superlibxiangan.logic.LunBoAsyncTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.ToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学术资源：资源目录
 */
public class ResourceChannelFragment extends Fragment implements AdapterView.OnItemClickListener {
	private GridView mGvChannel;
	private List<RssChannelInfo> channelList = new ArrayList<RssChannelInfo>();
	private OrderedAdapter adapter;

	public static ResourceChannelFragment newInstance() {
		return new ResourceChannelFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mGvChannel = new GridView(getActivity());
		mGvChannel.setNumColumns(3);
		mGvChannel.setOnItemClickListener(this);
		adapter = new OrderedAdapter(getActivity(), channelList);
		mGvChannel.setAdapter(adapter);
		return mGvChannel;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fills the format with product, area, school, client type, version and screen density,
		// then puts 1 in the p_a_g_e slot, so only the first page is requested.
		String url = String.format(Locale.getDefault(), WebInterfaces.RESOURCE_CATALOG_APP_RSS, ProductConfig.productId,
				SaveLoginInfo.getAreaId(getActivity()), SaveLoginInfo.getSchoolId(getActivity()), ProductConfig.clientType,
				ProductConfig.version, getResources().getDisplayMetrics().densityDpi).replace("p_a_g_e", "1");
		new LunBoAsyncTask(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				fillChannels((String) obj);
			}
		}).execute(url);
	}

	private void fillChannels(String result) {
		// The list is cleared first, so a failed load leaves an empty grid; items parsed before an
		// exception stay in the list.
		channelList.clear();
		try {
			JSONArray list = new JSONObject(result).optJSONArray("list");
			// A missing list key gives null and therefore an empty result.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				RssChannelInfo channelInfo = new RssChannelInfo();
				channelInfo.setUuid(item.optString("uuid"));
				channelInfo.setChannel(item.optString("channel"));
				channelInfo.setImgUrl(item.optString("imgUrl"));
				channelInfo.setUrl(item.optString("url"));
				channelInfo.setResourceType(item.optInt("resourceType"));
				channelList.add(channelInfo);
			}
		} catch (Exception e) {
			// The task can finish after the fragment is detached, when there is no activity to
			// show a toast.
			if (getActivity() != null) {
				ToastManager.showTextToast(getActivity(), R.string.loading_failed);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), RssChannelContentActivity.class);
		intent.putExtra("channelInfo", channelList.get(position));
		startActivity(intent);
		// Called right after startActivity so the slide animation applies to this transition.
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
}
