/*
 * Base list adapter: subclasses supply getView and getItemId, and count and items come from the
 * held list.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter的基类：持有数据列表，子类只需实现getView和getItemId。
 * setResultList保存调用者的列表本身，调用者以后改动该列表再notifyDataSetChanged即可。
 */
public abstract class IPullToRefreshListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Starts empty, so getCount is 0 before any data arrives. setResultList(null) would make
	 * getCount throw.
	 */
	protected List<T> viewList = new ArrayList<T>();

	public IPullToRefreshListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setResultList(List<T> resultList) {
		viewList = resultList;
	}

	public void addAllResultList(List<T> resultList) {
		// Appends to whichever list is held, which after setResultList is the caller's own list.
		viewList.addAll(resultList);
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public T getItem(int position) {
		return viewList.get(position);
	}
}
