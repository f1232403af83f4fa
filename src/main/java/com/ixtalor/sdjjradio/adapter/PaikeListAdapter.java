/*
 * Binds HDListBean activity entries to rows of the paike_list_items layout. When a row is first
 * inflated, its banner image and item container are sized once from the screen width, and those
 * sizes stay with the recycled view. Each bind then fills the title, time span, type icon, label
 * and banner image. The last row also shows a spacer view that every other row hides.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.pojos.HDListBean;

public class PaikeListAdapter extends IPullToRefreshListAdapter<HDListBean> {
	public PaikeListAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.paike_list_items, null);
            viewHolder = new ViewHolder();
            
            viewHolder.paikeItem = (RelativeLayout) convertView.findViewById(R.id.paike_item);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.huodong_title);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.huodong_itemTime);
            viewHolder.PaikeItemImgView = (ImageView) convertView.findViewById(R.id.paike_item_image);
            viewHolder.leixingTextView = (TextView) convertView.findViewById(R.id.huodong_leixingtext);
            viewHolder.typeImageView = (ImageView) convertView.findViewById(R.id.huodong_itemType);
            // Banner height keeps a 640:300 width-to-height ratio; for a 1080-pixel-wide screen,
            // height is 1080*300/640 = 506 after integer division.
            int width = ApplicationHelper.getApplicationHelper().getScreenWidth();
            int height = (width*300)/640;
            RelativeLayout.LayoutParams layouts = new RelativeLayout.LayoutParams(
    				width, height);
            viewHolder.PaikeItemImgView.setLayoutParams(layouts);
            // The container takes the screen width. If the inflated layout carried no params it
            // gets width by width+60; otherwise its height is set to the banner height computed
            // above.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewHolder.paikeItem.getLayoutParams();
            if (layoutParams == null){
            	layoutParams = new RelativeLayout.LayoutParams(width,width + 60); 
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }
            viewHolder.paikeItem.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
		// Visibility is set in both branches because rows are recycled: a view last shown as the
		// final row must hide the spacer again when it is reused elsewhere.
		if(position==getCount()-1){
			convertView.findViewById(R.id.huodong_kongbai).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.huodong_kongbai).setVisibility(View.GONE);
			}
		HDListBean hdListBean  = getItem(position);
		viewHolder.nameTextView.setText(hdListBean.getActiveName());
		// The time line is the begin and end times joined by a hyphen, shown exactly as the
		// strings arrive.
		viewHolder.timeView.setText(hdListBean.getBeginTime()+"-"+hdListBean.getEndTime());
		// The type string is tested by substring for "video", then "pic", then "audio", so the
		// first match wins. If none matches, the icon and label are left as they were.
		if(hdListBean!=null&&hdListBean.getActiveType().contains("video")){
			viewHolder.typeImageView.setImageResource(R.drawable.paike_item_video);
			viewHolder.leixingTextView.setText("视频");
			}else if(hdListBean!=null&&hdListBean.getActiveType().contains("pic")){
				viewHolder.typeImageView.setImageResource(R.drawable.paike_item_pic);
				viewHolder.leixingTextView.setText("图片");
				}else if(hdListBean!=null&&hdListBean.getActiveType().contains("audio")){
					viewHolder.typeImageView.setImageResource(R.drawable.paike_item_sound);
					viewHolder.leixingTextView.setText("音频");
					}
		String url = hdListBean.getImgL();
		// The URL from getImgL is passed unchanged to ApplicationHelper.fb.display together with
		// the banner view.
		ApplicationHelper.fb.display(viewHolder.PaikeItemImgView, url);
		return convertView;
	}
	
    static class ViewHolder{
    	RelativeLayout paikeItem;
        ImageView PaikeItemImgView;
        TextView nameTextView;
        TextView leixingTextView;
        TextView timeView;
        ImageView typeImageView;
    }
}
