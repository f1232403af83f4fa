/*
 * Shows SearchItem results in the channel_dynamics_news layout, reusing its title and time views.
 * The title view gets the audio name. The time view gets a fixed source prefix followed by
 * getSonTypeString, so the second line names where the result comes from rather than a time.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.SearchItem;

public class SearchResultAdapter extends IPullToRefreshListAdapter<SearchItem> {
	public SearchResultAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channel_dynamics_news, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.channel_news_title);
            viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.channel_news_time);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
		// getItem comes from the pull-to-refresh base class and returns the SearchItem at this
		// position.
		SearchItem searchItem = getItem(position);
		viewHolder.titleTextView.setText(searchItem.getAudioName());
		viewHolder.timeTextView.setText("来源："+searchItem.getSonTypeString());
		return convertView;
	}
	
    static class ViewHolder{
        TextView titleTextView;
        TextView timeTextView;
    }
}
