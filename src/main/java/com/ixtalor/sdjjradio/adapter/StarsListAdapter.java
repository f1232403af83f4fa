/*
 * Lists HostListBean presenters with name, program names, last post, follower count and a
 * portrait. The follower count string is parsed and, when above 10000, shortened into units of ten
 * thousand. The portrait address is built by prefixing getPresenterImage with a fixed image host
 * and is then passed to ApplicationHelper.fb.display.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.pojos.HostListBean;

public class StarsListAdapter extends  IPullToRefreshListAdapter<HostListBean>{
	
	public StarsListAdapter(Context context) {
		super(context);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.star_list_items, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.star_name);
            viewHolder.programNameView = (TextView) convertView.findViewById(R.id.stars_programName);
            viewHolder.weiboContentView = (TextView) convertView.findViewById(R.id.stars_weiboContent);
            viewHolder.fansCountView = (TextView) convertView.findViewById(R.id.stars_fansCount);
            viewHolder.starImgView = (ImageView) convertView.findViewById(R.id.star_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
		HostListBean hostListBean = getItem(position);
		viewHolder.nameTextView.setText(hostListBean.getPresenterName());
		viewHolder.programNameView.setText(hostListBean.getColumNameList());
		viewHolder.weiboContentView.setText(hostListBean.getLastWeibo());
		String fansCount = hostListBean.getFollowersCount();
		// A null or empty count stays 0. A non-numeric string, or a value beyond int range, makes
		// Integer.parseInt throw NumberFormatException.
		int fansNum=0;
		if(fansCount!=null&&!"".equals(fansCount)){
			fansNum = Integer.parseInt(fansCount);
		}
		// Counts are truncated to one decimal place of ten thousands. For example, 123456 becomes
		// 123 after dividing by 1000, giving 12 before and 3 after the point, so "12.3" plus the
		// unit suffix. Exactly 10000 is not above the threshold and is shown as "10000".
		if(fansNum>10000){
			fansNum/=1000;
			int shiwei = fansNum%10;
			int baiwei = fansNum/10;
			fansCount = baiwei+"."+shiwei+"万";
		}else{
			fansCount = fansNum+"";
		}
		viewHolder.fansCountView.setText("粉丝："+fansCount);
		String url = "http://img.radio.example/"+hostListBean.getPresenterImage();
		ApplicationHelper.fb.display(viewHolder.starImgView, url);
		return convertView;
	}
	
    static class ViewHolder{
    	TextView nameTextView;
    	TextView programNameView;
        TextView weiboContentView;
        TextView fansCountView;
        ImageView starImgView;
    }

}
