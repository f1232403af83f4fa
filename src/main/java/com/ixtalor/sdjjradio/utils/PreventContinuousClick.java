/*
 * Detects a second tap within 800 ms of the previous one, sharing a single timestamp across all
 * callers.
 */
package com.ixtalor.sdjjradio.utils;

import android.os.SystemClock;

public class PreventContinuousClick {
	private static long lastClickTime;

	//距上次点击不足 800 毫秒时返回 true
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		long span = time - lastClickTime;
		// Each call records its time, so in a fast series every tap is measured against the tap
		// before it.
		lastClickTime = time;
		return span > 0 && span < 800;
	}
}
