/*
 * Lists AudioBean entries in the not_month_list_cell layout and shows a now-playing marker on the
 * row whose audio id matches the bean passed to setNowAudioBean. The marker is decided at bind
 * time, so after the current bean changes the list has to be refreshed for the marker to move.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.AudioBean;

public class PlayerListAdapter extends IPullToRefreshListAdapter<AudioBean> {
	
	private AudioBean nowAudioBean;

	public void setNowAudioBean(AudioBean nowAudioBean) {
		this.nowAudioBean = nowAudioBean;
	}

	public PlayerListAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.not_month_list_cell, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.audio_body);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.audio_header);
			viewHolder.nowPlayImageView = (ImageView) convertView.findViewById(R.id.audio_playing);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AudioBean audioItem  = viewList.get(position);
		// Matching is by getAudioId equality, not object identity, so a different instance of the
		// same track still shows as playing. With no current bean set, every marker is hidden.
		if(nowAudioBean != null && (nowAudioBean.getAudioId().equals(audioItem.getAudioId()))){
			viewHolder.nowPlayImageView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.nowPlayImageView.setVisibility(View.GONE);
		}
		viewHolder.nameTextView.setText(audioItem.getAudioName());
		// The header shows the play time after a fixed date prefix.
		viewHolder.timeTextView.setText("更新日期 ："+audioItem.getPlayTime());
		return convertView;
	}
	
    static class ViewHolder{
        TextView nameTextView;
        TextView timeTextView;
        ImageView nowPlayImageView;
    }
}
