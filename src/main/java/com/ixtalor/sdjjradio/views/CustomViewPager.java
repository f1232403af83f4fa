/*
 * A ViewPager whose swipe handling is switched off while isCanScroll is false.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * isCanScroll为false时不能用手指滑动的ViewPager
 */
public class CustomViewPager extends ViewPager {
	public boolean isCanScroll = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled, the pager neither intercepts nor consumes touches, so child views still
		// receive them; setCurrentItem still changes pages.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
