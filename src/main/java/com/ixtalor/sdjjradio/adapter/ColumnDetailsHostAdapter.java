/*
 * Supplies one image row per string in urlArray, turning each entry into an image address on a
 * fixed host and loading it through ApplicationHelper.fb. Rows recycle views through a ViewHolder
 * kept in the view tag.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;

/**
 * 栏目详情中主持人图片适配器
 */
public class ColumnDetailsHostAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * May be null; getCount then reports 0, so the list asks getView for no position.
	 */
	private String[] urlArray;
	
	public ColumnDetailsHostAdapter(Context context, String[] urlArray) {
		this.context = context;
		this.urlArray = urlArray;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return urlArray != null ? urlArray.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw entry, without the ".jpg" suffix or the prefix removal that getView
		// applies.
		return urlArray != null ? urlArray[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder viewHolder;
	        if(convertView == null){
	            convertView = mInflater.inflate(R.layout.coldetails_host_imgs, null);
	            viewHolder = new ViewHolder();
	            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.colDetails_host_img);
	            convertView.setTag(viewHolder);
	        }else{
	            viewHolder = (ViewHolder)convertView.getTag();
	        }
	        
	        // Uses everything after the first "_":
	        // "12_host.jpg" gives "host.jpg", and "12_a_b.jpg" gives "a_b.jpg".
	        // An entry with no "_" is used whole.
	        String tempUrl = urlArray[position]+".jpg";
	        //取第一个“_”之后的部分拼接图片地址
	        String url = "http://s.resource.example/"+tempUrl.substring(tempUrl.indexOf('_') + 1);
	        
	        // The image is requested on every bind, including recycled rows, so each row is
	        // pointed at its current entry's address.
	        ApplicationHelper.fb.display(viewHolder.imageView, url);//可以使用FinalBitmap加载图片
	        
	        return convertView;
	}
	 static class ViewHolder {
	        ImageView imageView;
	        
	    }
}
