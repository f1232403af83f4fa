/*
 * A GridView that measures every row, so it can sit inside a scrolling parent.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度随内容撑开、自身不滚动的GridView
 */
public class GrapeGridView extends GridView {

	public GrapeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets the grid take its full content height; the shift
		// keeps the size clear of the two mode bits of the spec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
