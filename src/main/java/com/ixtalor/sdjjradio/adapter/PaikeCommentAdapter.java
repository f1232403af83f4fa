/*
 * Binds CustomerCommit comments to rows of the paike_comment_items layout for a pull-to-refresh
 * list, using the base adapter's inflater and viewList. getView inflates a row only when no
 * recycled view is given, keeps its child views in a ViewHolder stored as the row's tag, then
 * fills name, time and content from the comment at that position. getTextWidth is a standalone
 * helper that measures a string with a TextView's paint.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.CustomerCommit;

public class PaikeCommentAdapter extends IPullToRefreshListAdapter<CustomerCommit> {
	private int height;
	
	public PaikeCommentAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.paike_comment_items, null);
            viewHolder = new ViewHolder();
            viewHolder.commentLinearLayout = (LinearLayout) convertView.findViewById(R.id.paike_comment_linear);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.zhuanFa_nameView);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.zhuanFa_timeView);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.zhuanFa_contentView);
            
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
		// Rows are looked up by position in the base class's viewList, so position must be below
		// its size.
		CustomerCommit customerCommit  = viewList.get(position);
		// A null or empty customer name falls back to a fixed display name. Both branches set the
		// text, so a recycled row never keeps the previous commenter's name.
		if(customerCommit.getCustomerName()!= null && !"".equals(customerCommit.getCustomerName())){
			viewHolder.nameTextView.setText(customerCommit.getCustomerName());
		}else{
			viewHolder.nameTextView.setText("经广小生");
		}
		viewHolder.timeTextView.setText(customerCommit.getCreateTime());
		viewHolder.contentTextView.setText(customerCommit.getContent());
		return convertView;
	}
	
    static class ViewHolder{
        TextView nameTextView;
        TextView timeTextView;
        TextView contentTextView;
        LinearLayout commentLinearLayout;
        ImageView headImg;
    }
    
    /**
     * Returns the width in pixels the string would take when drawn with this TextView's current
     * paint (font, size, style), without laying it out.
     */
    public static float getTextWidth(String str , TextView textView) {

        return textView.getPaint().measureText(str);
    }
}
