package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.HostWeiboAccountBean;
import com.ixtalor.sdjjradio.utils.AsyncImageLoader;

/**
 * 微博动态模块
 * 
 */
public class MicHomeDongTaiAdapter extends IPullToRefreshListAdapter<HostWeiboAccountBean> {

	public MicHomeDongTaiAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.michome_dongtai_items, null);
			viewHolder = new ViewHolder();
			viewHolder.timeAndSourceTextView = (TextView) convertView .findViewById(R.id.micHome_timeAndSource);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.micHome_contentText);
			viewHolder.imgView=(ImageView)convertView.findViewById(R.id.micHome_contentImg);
			// 将viewHolder绑定到converView
			convertView.setTag(viewHolder);
		} else {
			// 取出viewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HostWeiboAccountBean microBlog = getItem(position);
		// The created time and the value of getA() are joined with three spaces into one line.
		viewHolder.timeAndSourceTextView.setText(microBlog.getCreatedTime()+"   "+microBlog.getA());
		viewHolder.contentTextView.setText(microBlog.getWeiboText());
		String url=microBlog.getThumbnailPic();
		if(url!=null&&url.length()>0){
			int idx=url.lastIndexOf("http://");
			if(idx>=0){
				url=url.substring(idx);
			}
		}
		if(url!=null&&url.length()>0){
			// The callback replaces the drawable only when loading returns one; on a null result
			// the view is left untouched.
			AsyncImageLoader.getInstance().loadDrawable(context,url, viewHolder.imgView, new AsyncImageLoader.ImageCallbacks() {

				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					if (imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
					}
				}
			});
			viewHolder.imgView.setVisibility(View.VISIBLE);
		}else{
			// GONE lets the row collapse when there is no picture, and the VISIBLE branch restores
			// the view for reused rows.
			viewHolder.imgView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	static class ViewHolder {
		TextView timeAndSourceTextView;
		TextView contentTextView;
		ImageView imgView;
	}
}
