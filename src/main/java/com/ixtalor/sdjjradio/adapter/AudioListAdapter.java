/*
 * Binds audio list rows, showing each item's name and update date and marking the item currently
 * playing. The playing item is found by comparing audio ids with the one reported by the static
 * instance of LiveAudioPlayService. A match gets a visible play icon and blue name text. Rows
 * reuse views through a ViewHolder stored in the view tag.
 */
package com.ixtalor.sdjjradio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.AudioBean;

public class AudioListAdapter  extends IPullToRefreshListAdapter<AudioBean>  {


	public AudioListAdapter(Context context) {
		super(context);
		
		
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used here: every position reports 0.
		return 0;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.audio_list_items, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.audioList_itemName);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.audioList_itemTime);
			viewHolder.playImgView = (ImageView) convertView.findViewById(R.id.audioList_playing);
			
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder  = (ViewHolder) convertView.getTag();
		}
		// Reset to the default color before the play check, because a recycled row may still carry
		// the blue highlight from its previous item.
		viewHolder.nameTextView.setTextColor(Color.parseColor("#1a1a1a"));//判断界面上正在播放的items文字颜色不一样
		AudioBean audio = viewList.get(position);
		// Text is only set when the name and time are both present; otherwise the row's text is
		// cleared.
		if (audio != null &&audio.getAudioName() != null && audio.getPlayTime() != null) {
			viewHolder.nameTextView.setText(audio.getAudioName());
			viewHolder.timeTextView.setText("更新日期 ：" + audio.getPlayTime());
		} else {
			viewHolder.nameTextView.setText("");
			viewHolder.timeTextView.setText("");
		}
		try {
			if (LiveAudioPlayService.jjpdAudioServie != null) {
				AudioBean nowAudioBean =  LiveAudioPlayService.jjpdAudioServie.getNowPlayAudio();
				// An item without an id can never match, so its icon is hidden before the
				// comparison is tried.
				if (audio == null || audio.getAudioId() == null) {
					
					viewHolder.playImgView.setVisibility(View.GONE);
				} else if (nowAudioBean != null) {
						// Both ids must be non-null and equal; any other case hides the icon.
						if (nowAudioBean.getAudioId() != null && nowAudioBean.getAudioId().equals(audio.getAudioId())) {
							
							viewHolder.playImgView.setVisibility(View.VISIBLE);
							viewHolder.nameTextView.setTextColor(Color.parseColor("#075db2"));//判断界面上正在播放的items文字颜色不一样
						}else {
							viewHolder.playImgView.setVisibility(View.GONE);
						}
					}
					 else {
						
						viewHolder.playImgView.setVisibility(View.GONE);
					}
			}
		} catch (Exception e) {
			 // Errors from the service lookup are only logged; the row is still returned with its
			 // text set.
			 Log.e("Error:", "Error:" + e.getMessage());
		}
		
		 
		
		
			
		
		
		
		
		return convertView;
	}
	 static class ViewHolder {
        TextView nameTextView;
        TextView timeTextView;
        ImageView playImgView;
        
    }
	
}
