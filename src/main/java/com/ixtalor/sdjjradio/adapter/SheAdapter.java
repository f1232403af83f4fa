/*
 * Shows WapMenu entries as an image and a site name using the she_qu_layout row layout. The image
 * address is built by appending getImg to a fixed image-host prefix and is handed to
 * ApplicationHelper.fb.display for the row's image view.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.pojos.WapMenu;

public class SheAdapter extends IPullToRefreshListAdapter<WapMenu>{

 
	
	public SheAdapter(Context context) {
		super(context);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not identify entries.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView=inflater.inflate(R.layout.she_qu_layout, null);
			holder.imgView =(ImageView)convertView.findViewById(R.id.she_qu_img);
			holder.nameView = (TextView)convertView.findViewById(R.id.shequ_name);
			convertView.setTag(holder);
			}else{
				 holder = (ViewHolder) convertView.getTag();
		}
		WapMenu menu = viewList.get(position);
		// getImg is treated as a path relative to the fixed host; the string is concatenated
		// without adding or checking a slash.
		ApplicationHelper.fb.display(holder.imgView,"http://img.radio.example/"+menu.getImg());
		holder.nameView.setText(menu.getWebsitName());
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imgView;
		TextView nameView;
	} 
}
