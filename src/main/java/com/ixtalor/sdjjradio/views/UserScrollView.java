/*
 * A ScrollView that declares a listener interface taking the vertical scroll position.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class UserScrollView extends ScrollView {

	public UserScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}
