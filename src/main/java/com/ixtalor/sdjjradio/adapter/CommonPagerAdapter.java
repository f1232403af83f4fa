/*
 * Same behaviour as CommonViewPageAdapter; it only passes the page list on.
 */
package com.ixtalor.sdjjradio.adapter;

import android.view.View;

import java.util.List;

/**
 * 与CommonViewPageAdapter相同。
 */
public class CommonPagerAdapter extends CommonViewPageAdapter {
	public CommonPagerAdapter(List<View> views) {
		super(views);
	}
}
