/*
 * Binds rows of host microblog posts: avatar, account name, creation time joined with getA(), post
 * text and an optional thumbnail. Avatars and thumbnails load through ApplicationHelper.fb, and
 * rows recycle views through a ViewHolder kept in the view tag.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.pojos.HostWeiboAccountBean;

/**
 * 栏目详情动态适配器
 */
public class DongTaiAdapter extends IPullToRefreshListAdapter<HostWeiboAccountBean> {

	public DongTaiAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.dong_tai_items, null);
			viewHolder = new ViewHolder();
			viewHolder.programImgView  = (ImageView) convertView.findViewById(R.id.dong_item_programImg);
			viewHolder.nameTextView  = (TextView) convertView.findViewById(R.id.dong_tai_programName);
			viewHolder.timeAndSourceTextView  = (TextView) convertView.findViewById(R.id.dong_tai_timeAndSource);
			viewHolder.contentTextView  = (TextView) convertView.findViewById(R.id.dong_tai_content);
			viewHolder.imgView  = (ImageView) convertView.findViewById(R.id.dong_item_content_img);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder  = (ViewHolder) convertView.getTag();
		}
		
		HostWeiboAccountBean item = getItem(position);
		// A null or empty avatar address falls back to the local placeholder, so a recycled row
		// does not keep a previous user's image.
		if(item.getProfileImageURL()!=null&&item.getProfileImageURL().length()>0){
			ApplicationHelper.fb.display(viewHolder.programImgView, item.getProfileImageURL());
		}else{
			viewHolder.programImgView.setImageResource(R.drawable.ic_me_avatar);
		}
		viewHolder.nameTextView.setText(item.getBelongName());
		viewHolder.timeAndSourceTextView.setText(item.getCreatedTime()+"   "+item.getA());
		viewHolder.contentTextView.setText(item.getWeiboText());
		
		String contentImgUrl  = item.getThumbnailPic();
		//图片地址前可能带有其他内容，取最后一个“http://”开始的部分
		if(contentImgUrl != null && contentImgUrl.length() > 0){
			int start = contentImgUrl.lastIndexOf("http://");
			if(start >= 0){
				contentImgUrl = contentImgUrl.substring(start);
			}
		}
		// Visibility is set in both branches because a recycled row may arrive with the thumbnail
		// shown or hidden.
		if(contentImgUrl != null && contentImgUrl.length() > 0){
			ApplicationHelper.fb.display(viewHolder.imgView, contentImgUrl);
			viewHolder.imgView.setVisibility(View.VISIBLE);
		}else {
			viewHolder.imgView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	static class ViewHolder {
		ImageView programImgView;
		TextView nameTextView;
		TextView timeAndSourceTextView;
		TextView contentTextView;
		ImageView imgView;
    }
}
