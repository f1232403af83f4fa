/*
 * A ListView whose first row is a pull-down header. The constructor measures the header and hides
 * it with a negative top padding. onTouchEvent turns a downward drag at the top of the list into a
 * header offset and a state. Releasing past the header height switches to refreshing and calls
 * onPullDownListener.onRefresh. The owner then ends the cycle with onRefreshComplete or
 * refreshFailed, and both hide the header again. While refreshing, or when canRefresh is false,
 * touches go straight to the list.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * PullToRefreshListView里的ListView：第一行是下拉刷新的头部，下拉松开后回调onRefresh
 */
public class UpAndDownRefreshListView extends ListView {
	private static final int DONE = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int RELEASE_To_REFRESH = 2;
	private static final int REFRESHING = 3;
	/**
	 * 实际的padding的距离与界面上偏移距离的比例
	 */
	private static final int RATIO = 3;
	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headHeight;
	/**
	 * -1 means no drag start is recorded; a start is kept only while the first row is visible.
	 */
	private int startY = -1;
	private int state = DONE;
	boolean canRefresh = true;
	PullToRefreshListView.OnPullDownListener onPullDownListener;

	public UpAndDownRefreshListView(Context context) {
		super(context);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pulldown_header, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.pulldown_header_arrow);
		progressBar = (ProgressBar) headView.findViewById(R.id.pulldown_header_loading);
		tipsTextview = (TextView) headView.findViewById(R.id.pulldown_header_text);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.pulldown_header_date);
		// Measuring with unspecified specs gives the header's natural height, used both to hide it
		// and as the release threshold.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		setState(DONE);
		addHeaderView(headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canRefresh && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? y : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = y;
				}
				// Only a third of the finger movement moves the header: a 300 px drag gives an
				// offset of 100.
				int offset = (y - startY) / RATIO;
				if (startY >= 0 && (offset > 0 || state != DONE)) {
					// With a header 60 px high, an offset of 100 gives RELEASE_To_REFRESH and an
					// offset of 30 gives PULL_To_REFRESH. Dragging back to the start or above it
					// returns to DONE.
					setState(offset >= headHeight ? RELEASE_To_REFRESH : offset > 0 ? PULL_To_REFRESH : DONE);
					if (offset > 0) {
						headView.setPadding(0, offset - headHeight, 0, 0);
						// Consuming the event keeps the list from scrolling while the header is
						// being pulled.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE_To_REFRESH) {
					showRefreshing();
					if (onPullDownListener != null) {
						onPullDownListener.onRefresh();
					}
				} else {
					setState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		progressBar.setVisibility(View.GONE);
		arrowImageView.setVisibility(View.VISIBLE);
		tipsTextview.setText(state == RELEASE_To_REFRESH ? "松开刷新" : "下拉刷新");
		if (state == DONE) {
			// Only DONE hides the header fully above the list; the pull states keep the padding
			// set during the drag.
			headView.setPadding(0, -headHeight, 0, 0);
		}
	}

	void showRefreshing() {
		state = REFRESHING;
		headView.setPadding(0, 0, 0, 0);
		arrowImageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		tipsTextview.setText("正在刷新");
	}

	/**
	 * 刷新失败：头部显示提示，1秒后收起
	 */
	void refreshFailed(String tip) {
		progressBar.setVisibility(View.GONE);
		tipsTextview.setText(tip);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setState(DONE);
			}
		}, 1000);
	}

	/**
	 * Stamps the current time in the header before hiding it.
	 */
	public void onRefreshComplete() {
		onRefreshCompleteToUpdateRefreshDate(new Date());
		setState(DONE);
	}

	public void onRefreshCompleteToUpdateRefreshDate(Date date) {
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
	}
}
