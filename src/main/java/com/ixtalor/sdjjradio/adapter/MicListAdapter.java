/*
 * Binds official microblog accounts to list rows. Each row shows the account name, a follower
 * count shortened to units of 万 above ten thousand, and an avatar. The avatar is loaded through
 * ApplicationHelper.fb, or a default avatar is used when the address is empty.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.pojos.OfficialWeiboBean;

/**
 * 官方微博列表Adapter
 * 使用IPullToRefreshListAdapter加载基础数据。
 * 已加载ViewHolder机制，提高listView加速度
 */

public class MicListAdapter extends IPullToRefreshListAdapter<OfficialWeiboBean> {

	public MicListAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.mic_list_items, null);
			viewHolder = new ViewHolder();
			viewHolder.fanCountView = (TextView) convertView .findViewById(R.id.mic_list_itemCount);
			viewHolder.micNameView = (TextView) convertView .findViewById(R.id.mic_list_itemName);
			viewHolder.programImgView = (ImageView) convertView
					.findViewById(R.id.mic_list_itemImg);
			// 将viewHolder绑定到converView
			convertView.setTag(viewHolder);
		} else {
			// 取出viewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
			
		OfficialWeiboBean microBlog = getItem(position);
		viewHolder.micNameView.setText(microBlog.getBelongName());
		// A null or empty count leaves i at 0 and skips the shortening, so the label shows the raw
		// string. A non-numeric string makes parseInt throw.
		int i=0;
		String count=microBlog.getFollowersCount();
		if(count!=null&&!"".equals(count))i=Integer.parseInt(count);
		// Above 10000 the value is cut to thousands, giving one truncated decimal of 万. For
		// example, 123456 becomes 123, so z = 12 and j = 3, shown as "12.3万". Exactly 10000 stays
		// unchanged.
		if(i>10000){
			i=i/1000;
			int j=i%10;
			int z=i/10;
			count=z+"."+j+"万";
		}
		viewHolder.fanCountView.setText("粉丝："+count);
		String url=microBlog.getProfileImageURL();
		if(url!=null&&url.length()>0){
			ApplicationHelper.fb.display(viewHolder.programImgView, url);
		}else{
			// The default avatar is set explicitly so a reused row does not keep a previous
			// account's picture.
			viewHolder.programImgView.setImageResource(R.drawable.ic_me_avatar);
		}
	
		return convertView;
	}
	static class ViewHolder {
		TextView fanCountView;
		TextView micNameView;
		ImageView programImgView;
	}
}
