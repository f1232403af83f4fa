/*
 * Layout that follows a rightward drag on a chosen touch view, then animates either off to the
 * right or back to its start. onTouch records the down position, moves the content with scrollTo
 * while dragging, and starts a Scroller on release. scrollStep then steps the Scroller every 16 ms
 * until it is done. It calls the listener only when the slide-out finished.
 */
package com.ixtalor.sdjjradio.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 向右滑动超过一半宽度时滑出并回调onSildingFinish，否则弹回
 */
public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {
	private OnSildingFinishListener onSildingFinishListener;
	private Scroller mScroller;
	private int downX;
	private boolean isFinish;

	public SildingFinishLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setOnSildingFinishListener(OnSildingFinishListener listener) {
		onSildingFinishListener = listener;
	}

	public void setTouchView(View touchView) {
		touchView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Computed before the switch: leftward drags clamp to 0, and the value on ACTION_DOWN is
		// unused.
		int offset = Math.max(0, (int) event.getRawX() - downX);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A negative scroll x shifts the content right by offset pixels.
			scrollTo(-offset, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isFinish = offset > getWidth() / 2;
			// Example with width 1080: released at offset 600, isFinish is true, scrollX is −600
			// and dx is −480, so it slides to −1080 over 480 ms. Released at offset 400, dx is 400
			// and it returns to 0 in 400 ms.
			int dx = isFinish ? -getWidth() - getScrollX() : -getScrollX();
			mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
			post(scrollStep);
			break;
		}
		// Consuming every event keeps MOVE and UP coming to this listener.
		return true;
	}

	/** 逐帧滑动（不依赖绘制时的 computeScroll），滑完后回调 */
	private final Runnable scrollStep = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, 16);
			} else if (isFinish && onSildingFinishListener != null) {
				onSildingFinishListener.onSildingFinish();
			}
		}
	};

	public interface OnSildingFinishListener {
		void onSildingFinish();
	}
}
