/*
 * Binds ranked search entries to list rows. Each row shows its 1-based rank and the entry's
 * content text, and the first three ranks are drawn in a highlight colour. Row views are reused
 * through a ViewHolder stored in the view's tag.
 */
package com.ixtalor.sdjjradio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.CustomerSearch;

/**
 * 电录台热播节目Adapter
 * 使用IPullToRefreshListAdapter加载基础数据。
 * 已加载ViewHolder机制，提高listView加速度
 */

public class HotAdapter extends IPullToRefreshListAdapter<CustomerSearch> {

	public HotAdapter(Context context) {
		super(context);
	}

	/**
	 * The item id is just the row position, so ids follow the order of the rows rather than the
	 * entries themselves.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hot_list_items, null);
			viewHolder = new ViewHolder();
			viewHolder.gradeView = (TextView) convertView	.findViewById(R.id.hot_items_grade);
			viewHolder.programNameView = (TextView) convertView.findViewById(R.id.hot_item_name);
			// 将viewHolder绑定到converView
			convertView.setTag(viewHolder);
		} else {
			// 取出viewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CustomerSearch hotProgram = getItem(position);
		viewHolder.gradeView.setText(position+1+"");
		// Positions 0, 1 and 2 (ranks 1 to 3) take the title colour and every other row takes the
		// grade colour. Setting a colour in both branches keeps a reused row from carrying an
		// earlier highlight.
		if(position==0||1==position||2==position){
			viewHolder.gradeView.setTextColor(context.getResources().getColor(R.color.title_bgColor));
		}else{
			viewHolder.gradeView.setTextColor(context.getResources().getColor(R.color.search_grade_color));
		}
		viewHolder.programNameView.setText(hotProgram.getContent());
		return convertView;
	}
	static class ViewHolder {
		TextView gradeView;
		TextView programNameView;
	}
}
