/*
 * Adds no behaviour to CircleImageView and has only the constructor used when inflating from XML.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 锁屏页的圆形封面
 */
public class CircularImage extends CircleImageView {

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
