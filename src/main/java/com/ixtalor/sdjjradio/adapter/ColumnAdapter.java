/*
 * Grid adapter for on-demand columns, showing image, name and update time for each ColumnBean.
 * List handling comes from the base class, with setDataList as another name for setResultList.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.pojos.ColumnBean;

import java.util.List;

/**
 * 点播栏目宫格Adapter：栏目图片、名称、更新时间
 */
public class ColumnAdapter extends IPullToRefreshListAdapter<ColumnBean> {

	public ColumnAdapter(Context context) {
		super(context);
	}

	public void setDataList(List<ColumnBean> dataList) {
		// Keeps the caller's list itself, as setResultList does, so the caller must still call
		// notifyDataSetChanged.
		setResultList(dataList);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.column_list_items, null);
			viewHolder = new ViewHolder();
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.column_itemImg);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.column_itemName);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.column_itemTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ColumnBean item = getItem(position);
		// getImgURL is appended to a fixed static host, so the stored value must be a relative
		// path.
		ApplicationHelper.fb.display(viewHolder.imgView, "http://static.example/" + item.getImgURL());
		viewHolder.nameTextView.setText(item.getColumnName());
		viewHolder.timeTextView.setText(item.getUpdateTime());
		return convertView;
	}

	static class ViewHolder {
		ImageView imgView;
		TextView nameTextView;
		TextView timeTextView;
	}
}
