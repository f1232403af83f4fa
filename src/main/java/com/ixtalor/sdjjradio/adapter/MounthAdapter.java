/*
 * Lists month entries for a selector and marks one position as selected with a separate indicator
 * view. The focused index and a source-page tag are set from outside and read on each getView
 * call, so a change shows when rows are next bound.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.ColumnMonthBean;

/**
 * 栏目页面月份选择Adapter
 * 1.使用IPullToRefreshListAdapter加载基础数据。
 * 2.已加载ViewHolder机制，提高listView加速度
 */

public class MounthAdapter extends IPullToRefreshListAdapter<ColumnMonthBean> {
	public MounthAdapter(Context context) {
		super(context);
		this.context=context;
	}
	/**
	 * Starts at 0, so the first month is marked until setForcused is called.
	 */
	private int curForcused = 0;
	private String pageFrom;
	private Context context;
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MounthView mounthView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.month_content, null);
			mounthView = new MounthView();
			mounthView.commonSelName = (TextView) convertView.findViewById(R.id.common_sel_name);
			mounthView.selectedView= convertView.findViewById(R.id.month_selected);
			convertView.setTag(mounthView);
		}else {
			mounthView = (MounthView) convertView.getTag();
		}
		// Only the "columnDetail" page switches the month text to the channel title colour; for
		// any other value the layout's colour is kept.
		if(pageFrom!=null&&"columnDetail".equals(pageFrom)){
			mounthView.commonSelName.setTextColor(context.getResources().getColor(R.color.channel_text_title_color));
		}
		if(curForcused==position){
			mounthView.selectedView.setVisibility(View.VISIBLE);
		}else{
			mounthView.selectedView.setVisibility(View.GONE);
		}
		// Reads viewList directly by position, so the position must lie inside the loaded month
		// list.
		ColumnMonthBean columnMonth = viewList.get(position);
		mounthView.commonSelName.setText(columnMonth.getMonth());
		// The background is cleared on every bind, so the selected state is shown only by the
		// indicator view.
		mounthView.commonSelName.setBackgroundDrawable(null);
		return convertView;
	}
	
	public void setForcused(int forcusedPosition) {
		curForcused = forcusedPosition;
	}
	static class MounthView {
		TextView commonSelName;
		View selectedView;
	}
	
	public void setFromPage(String pageFrom){
		this.pageFrom=pageFrom;
	}

}
