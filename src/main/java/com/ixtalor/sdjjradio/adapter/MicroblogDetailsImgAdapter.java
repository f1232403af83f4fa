/*
 * Shows a list of picture addresses as image rows, each fetched through AsyncImageLoader. The
 * adapter uses its own inflater and context. The list passed to the constructor is held and drives
 * the row count.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.utils.AsyncImageLoader;

import java.util.List;

/**
 * 微博详情图片展示
 *
 */
public class MicroblogDetailsImgAdapter extends BaseAdapter {
	private Context con;
	private LayoutInflater mInflater;
	private List<String> urlList;

	public MicroblogDetailsImgAdapter(Context con, List<String> urlList) {
		super();
		this.con = con;
		this.urlList = urlList;
		mInflater = LayoutInflater.from(con);

	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list view requests no rows from it.
		return urlList != null ? urlList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With a null list the position itself is returned in place of an address.
		return urlList != null ? urlList.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.microblog_content_img, null);// 加载条目视图
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.mic_content_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null entry skips loading and leaves the image view as it was. When a load finishes,
		// the image is replaced only if the callback receives a non-null drawable.
		if (urlList.get(position) != null) {
			AsyncImageLoader.getInstance().loadDrawable(con, urlList.get(position), holder.imageView, new AsyncImageLoader.ImageCallbacks() {

				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					if (imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
					}
				}
			});
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
	}

}
