/*
 * Adapter that lists search-history strings, one per row, each put in the row's item_name view.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;

/**
 * 搜索历史列表Adapter
 */
public class HistoryAdapter extends IPullToRefreshListAdapter<String> {

	public HistoryAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hisroty_items, null);
		}
		((TextView) convertView.findViewById(R.id.item_name)).setText(getItem(position));
		return convertView;
	}
}
