package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.HostWeiboAccountBean;
import com.ixtalor.sdjjradio.utils.AsyncImageLoader;

public class StarDetailsListAdapter extends IPullToRefreshListAdapter<HostWeiboAccountBean> {
	public StarDetailsListAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.star_details_list_item, null);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.star_details_itemContent);
            viewHolder.timeAndSourceTextView = (TextView) convertView.findViewById(R.id.star_details_itemTime);
            viewHolder.imgView = (ImageView) convertView.findViewById(R.id.star_details_itemImgs);
            convertView.setTag(viewHolder);
		}else{
            viewHolder = (ViewHolder) convertView.getTag();
		}
		HostWeiboAccountBean hostWeiboAccountBean = getItem(position);
		viewHolder.contentTextView.setText(hostWeiboAccountBean.getWeiboText());
		// The created time and the value of getA are joined with a fixed source label between
		// them.
		viewHolder.timeAndSourceTextView.setText(hostWeiboAccountBean.getCreatedTime()+"  来自："+hostWeiboAccountBean.getA());
		// Logs the raw thumbnail field at error level on every bind.
		Log.e("StarDetailsListAdapter", "---------"+hostWeiboAccountBean.getThumbnailPic());
		String contentImgUrl = hostWeiboAccountBean.getThumbnailPic();
		if(contentImgUrl!=null&&contentImgUrl.length()>0){
            // keep only the last embedded URL
            int start = contentImgUrl.lastIndexOf("http://");
            if (start >= 0) {
                contentImgUrl = contentImgUrl.substring(start);
            }
		}
		if(contentImgUrl!=null&&contentImgUrl.length()>0){
			// The image view is made visible right away, before loading completes, so until the
			// callback fires it shows whatever drawable it already held.
			AsyncImageLoader.getInstance().loadDrawable(context, contentImgUrl, viewHolder.imgView,new AsyncImageLoader.ImageCallbacks() {
                @Override
                public void imageLoaded(Drawable imageDrawable,
                                        ImageView imageView, String imageUrl) {
                    // A null drawable from a failed load is ignored, leaving the current content
                    // of the view.
                    if (imageDrawable != null) {
                        imageView.setImageDrawable(imageDrawable);
                    }
                }
			});
			viewHolder.imgView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imgView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
    static class ViewHolder{
        TextView contentTextView;
        TextView timeAndSourceTextView;
        ImageView imgView;
    }
}
