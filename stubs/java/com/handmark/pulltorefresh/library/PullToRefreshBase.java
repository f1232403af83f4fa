// Stand-in for Handmark's pull-to-refresh base: a header over the refreshable view; pulling down from its top past the threshold calls the OnRefreshListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView header;
	private final int touchSlop;
	private final float threshold;
	private OnRefreshListener<T> listener;
	private float startY = -1;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = 60 * getResources().getDisplayMetrics().density;
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	// This stand-in pulls by touch only and has no footer: both settings change nothing.
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
	}

	public void setBanFooter(boolean ban) {
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	/**
	 * Only a downward pull from the top is handled here; Handmark's library can also refresh by
	 * pulling up from the end, depending on its mode.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN)
			startY = !refreshing && isReadyForPull() ? e.getY() : -1;
		return startY >= 0 && e.getAction() == MotionEvent.ACTION_MOVE && e.getY() - startY > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (startY < 0)
			return false;
		float dy = e.getY() - startY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(dy > touchSlop ? VISIBLE : GONE);
			header.setText(dy > threshold ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (e.getAction() == MotionEvent.ACTION_UP && dy > threshold && listener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				listener.onRefresh(this);
			} else
				header.setVisibility(GONE);
			break;
		}
		return true;
	}
}
