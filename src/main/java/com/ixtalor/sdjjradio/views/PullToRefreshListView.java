/*
 * Wraps an UpAndDownRefreshListView, which handles pull-to-refresh through its onPullDownListener
 * and canRefresh fields. It adds a "more" footer that loads the next page when tapped or,
 * optionally, when the list scrolls far enough. Each onMore() call sets a fetching flag, and the
 * caller must end it with notifyDidMore, MoreNoNet or MoreNetError, or no further page is
 * requested. After a failed load, auto loading stays off until enableAutoFetchMore is called
 * again.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;

/**
 * 下拉刷新、底部加载更多的列表：下拉头部在ListView的第一行，底部“更多”显示时是ListView的footer
 */
public class PullToRefreshListView extends LinearLayout implements View.OnClickListener, AbsListView.OnScrollListener {
	private UpAndDownRefreshListView listView;
	private View footerView;
	private ProgressBar footerLoading;
	private TextView footerText;
	/**
	 * Guards against adding or removing the footer twice.
	 */
	private boolean isFooterShown;
	private boolean isAutoFetchMore;
	/**
	 * Blocks repeated onMore calls while a page is loading.
	 */
	private boolean isFetchingMore;
	private int autoFetchIndex;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		listView = new UpAndDownRefreshListView(context);
		listView.setOnScrollListener(this);
		footerView = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
		footerLoading = (ProgressBar) footerView.findViewById(R.id.pulldown_footer_loading);
		footerText = (TextView) footerView.findViewById(R.id.pulldown_footer_text);
		footerView.setOnClickListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		listView.onPullDownListener = listener;
	}

	public OnPullDownListener getOnPullDownListener() {
		return listView.onPullDownListener;
	}

	public void setHideHeader() {
		listView.canRefresh = false;
	}

	public void setShowHeader() {
		listView.canRefresh = true;
	}

	public void setShowFooter() {
		if (!isFooterShown) {
			// Not selectable, so tapping the footer goes to its own click listener instead of the
			// list's item click.
			listView.addFooterView(footerView, null, false);
			isFooterShown = true;
		}
	}

	public void setHideFooter() {
		if (isFooterShown) {
			listView.removeFooterView(footerView);
			isFooterShown = false;
		}
	}

	/**
	 * 开启后，列表滚动到第index条数据之后（即露出“更多”）时自动加载更多
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		isAutoFetchMore = enable;
		autoFetchIndex = index;
	}

	public void showListViewRefreshing() {
		listView.showRefreshing();
		// Scrolls to the top so the refreshing header is visible.
		listView.setSelection(0);
	}

	public void RefreshNoNet() {
		listView.refreshFailed(getContext().getString(R.string.pull_refresh_list_no_net));
	}

	public void RefreshNetError() {
		listView.refreshFailed(getContext().getString(R.string.pull_refresh_list_net_error));
	}

	public void notifyDidMore() {
		// Clears the loading state but does not turn auto loading back on after a failure.
		setFooter(false, "更多");
	}

	public void MoreNoNet() {
		moreFailed(R.string.pull_refresh_list_no_net);
	}

	public void MoreNetError() {
		moreFailed(R.string.pull_more_list_net_error);
	}

	/**
	 * 加载更多失败后不再自动加载，点击“更多”重试
	 */
	private void moreFailed(int tipId) {
		// Without this, scrolling would retry at once; the user must tap "more" instead.
		isAutoFetchMore = false;
		setFooter(false, getContext().getString(tipId));
	}

	private void setFooter(boolean fetching, String text) {
		isFetchingMore = fetching;
		footerLoading.setVisibility(fetching ? View.VISIBLE : View.GONE);
		footerText.setText(text);
	}

	private void fetchMore() {
		// Without a listener, nothing is requested and the footer keeps its text.
		if (!isFetchingMore && listView.onPullDownListener != null) {
			setFooter(true, "加载中...");
			listView.onPullDownListener.onMore();
		}
	}

	@Override
	public void onClick(View v) {
		fetchMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires once the last visible index passes autoFetchIndex: with index 9, first 5 and 6
		// visible, the last is 10, so a load starts; the flag in fetchMore stops repeats while it
		// runs.
		if (isAutoFetchMore && isFooterShown && firstVisibleItem + visibleItemCount - 1 > autoFetchIndex) {
			fetchMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}
}
