/*
 * List adapter that shows each Announcement as a row with its title and creation time. Rows are
 * recycled: a new row gets a ViewHolder stored as its tag, and a reused row takes its holder back.
 * findViewById therefore runs once per row view.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.Announcement;

/**
 * 频道动态（记者行动、频道新闻、公告）列表Adapter
 */
public class ChannelDynamicsAdapter extends IPullToRefreshListAdapter<Announcement> {

	public ChannelDynamicsAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channel_dynamics_news, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.channel_news_title);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.channel_news_time);
			convertView.setTag(viewHolder);
		} else {
			// A reused row already carries its holder, so no lookup is needed.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Announcement item = getItem(position);
		viewHolder.titleTextView.setText(item.getTitle());
		viewHolder.timeTextView.setText(item.getCreateTime());
		return convertView;
	}

	static class ViewHolder {
		TextView titleTextView;
		TextView timeTextView;
	}
}
