/*
 * List adapter for the home-page announcement ticker: it stores items through the parent's result
 * list and shows each title in a single TextView row.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.adapter.IPullToRefreshListAdapter;
import com.ixtalor.sdjjradio.pojos.Announcement;

import java.util.List;

/**
 * 首页公告滚动条的Adapter
 */
public class AnnAdapter extends IPullToRefreshListAdapter<Announcement> {

	public AnnAdapter(Context context) {
		super(context);
	}

	public void setmList(List<Announcement> list) {
		setResultList(list);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no view to reuse; recycled rows just get the new title.
			convertView = inflater.inflate(R.layout.annunce_item, null);
		}
		((TextView) convertView.findViewById(R.id.annunce_item_tittle)).setText(getItem(position).getTitle());
		return convertView;
	}
}
