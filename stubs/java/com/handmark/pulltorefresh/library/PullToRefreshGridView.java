// Stand-in for Handmark's PullToRefreshGridView: a GridView (built from the view's XML attributes) under the pull-to-refresh header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {
	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		// Unlike Handmark, which gives the inner grid a library id, this stub gives it none.
		grid.setId(NO_ID);
		return grid;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView grid = getRefreshableView();
		View first = grid.getChildAt(0);
		return first == null || grid.getFirstVisiblePosition() == 0 && first.getTop() >= grid.getPaddingTop();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
