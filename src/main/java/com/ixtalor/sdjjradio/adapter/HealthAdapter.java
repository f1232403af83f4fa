/*
 * Binds rows of recommended health programs: an image at a fixed host plus getProgramImg(), the
 * program name and a content line that is shown only when non-empty; rows recycle views through a
 * ViewHolder.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.pojos.MainRecomendPojo;

/**
 * 全健康适配器
 */
public class HealthAdapter extends IPullToRefreshListAdapter<MainRecomendPojo>{

	public HealthAdapter(Context context) {
		super(context);
	}
	
	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.healthy_list_items, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.health_img);
			holder.nameView= (TextView) convertView.findViewById(R.id.health_name);
			holder.contentView=(TextView) convertView.findViewById(R.id.health_content);
			
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		MainRecomendPojo item=getItem(position);
		
		String url = "http://s.resource.example/"+item.getProgramImg();
		// Loaded on every bind so a recycled row's image is re-pointed at its current item.
		ApplicationHelper.fb.display(holder.imgView, url);
		holder.nameView.setText(item.getProgramName());
		// Null or empty content hides the line; VISIBLE is set explicitly in the other branch
		// because a recycled row may arrive hidden.
		if(item.getContent()!=null&&!"".equals(item.getContent())){
			holder.contentView.setText(item.getContent());
			holder.contentView.setVisibility(View.VISIBLE);
		}else{
			holder.contentView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imgView;
		TextView nameView;
		TextView contentView;
    }
	
}
