/*
 * Base activity for portrait screens that records the latest lifecycle callback in a public field
 * and finishes itself when Back is pressed. Subclasses that want a title bar must call
 * setAllowFullScreen(false) before super.onCreate, because onCreate reads the flag once to decide
 * whether to drop the title.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.RequestErrorPopWindow;

public abstract class ListenerActivity extends Activity{
	/**
	 * Holds 0 after resume, 2 after pause, 1 after stop and 3 after destroy, so it always reflects
	 * whichever of those callbacks ran last.
	 */
	public int activityState;
	private static final int ACTIVITY_RESUME = 0;
	private static final int ACTIVITY_STOP = 1;
	private static final int ACTIVITY_PAUSE = 2;
	private static final int ACTIVITY_DESTROY = 3;
	/**
	 * Defaults to true, so the title bar is removed unless a subclass turns this off first.
	 */
	private boolean mAllowFullScreen = true;

	public void setAllowFullScreen(boolean allow) {

		this.mAllowFullScreen = allow;

	}

	/**
	 * The title feature is requested here, before any subclass calls setContentView, because
	 * Android rejects window feature requests once content has been set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (mAllowFullScreen) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityState = ACTIVITY_RESUME;
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityState = ACTIVITY_STOP;
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityState = ACTIVITY_PAUSE;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityState = ACTIVITY_DESTROY;
		finish();
	}
	// 摁键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, Back included, returns false, so no key press is reported as consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			PrintLog.printError("ListenerActivity:", "点击了返回按钮");
			// Closes any open request error popup before finishing, so the popup does not outlive
			// the screen.
			if(RequestErrorPopWindow.getInstancErrorPopWindow()!=null){
				RequestErrorPopWindow.dismissPopUpwindow();
			}
			finish();
			break;
		default:
			break;
		}
		return false;
	}
}
