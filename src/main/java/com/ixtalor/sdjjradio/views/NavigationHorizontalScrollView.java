/*
 * Lays out every item of a BaseAdapter in a horizontal row inside a scroll view and reports the
 * tapped item's position. Setting the adapter registers an observer, so each notifyDataSetChanged
 * rebuilds the whole row.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向导航条：adapter的每一项排成一行，点击时回调其位置
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {
	private LinearLayout container;
	private BaseAdapter adapter;
	private OnItemClickListener onItemClickListener;

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		// A HorizontalScrollView takes one child, so all items go into this LinearLayout, which is
		// horizontal by default.
		addView(container);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fillItems();
			}
		});
		fillItems();
	}

	private void fillItems() {
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// Each rebuild creates new item views, since no view is passed for reuse.
			View item = adapter.getView(i, null, container);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.click(position);
					}
				}
			});
			container.addView(item);
		}
	}

	public interface OnItemClickListener {
		void click(int position);
	}
}
