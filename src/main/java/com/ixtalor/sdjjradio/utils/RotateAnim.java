/*
 * A rotation that can be frozen and resumed, by shifting the start time forward while paused so
 * that elapsed time stays fixed.
 */
package com.ixtalor.sdjjradio.utils;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

//可暂停、继续的旋转动画
public class RotateAnim extends RotateAnimation {
	private boolean paused = false;
	private long pausedElapsed = -1;

	public RotateAnim(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
		super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		if (paused) {
			// Elapsed time is captured on the first frame after pause(); later paused frames move
			// the start time up to keep it.
			if (pausedElapsed < 0) pausedElapsed = currentTime - getStartTime();
			setStartTime(currentTime - pausedElapsed);
		}
		return super.getTransformation(currentTime, outTransformation);
	}

	public void pause() {
		// Reset so each pause records a new elapsed time.
		pausedElapsed = -1;
		paused = true;
	}

	public void resume() {
		// The start time stays shifted, so rotation continues from the frozen angle.
		paused = false;
	}
}
