/*
 * A full-screen loading popup: it wraps a PopupWindow whose content is an animated loading image,
 * sizes it to the anchor's parent and shows it at the anchor's x position. The isShowing field
 * keeps show from opening it twice. The static showLoading opens it with a 10-second auto-close
 * timer guarded by mLoadingToken, and closeLoading closes it with a null check, swallowing any
 * exception.
 */
package com.ixtalor.sdjjradio.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.utils.CommonUtils;

public class CommonLoadingDialog {
	private Context mContext;
	private PopupWindow mWindow;
	private View mRoot;
	private View anchorView;
	private boolean isShowing = false;
	private boolean isScaleToAnchor = false;
	private AnimationDrawable loadingAnimation;
	/**
	 * This is raised by each showLoading call; a timer closes the dialog only if it still holds
	 * the latest value.
	 */
	private int mLoadingToken = 0;


	public CommonLoadingDialog(Context ctx) {
		mContext = ctx;
		initWindow();
	}

	private void initWindow() {
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mRoot = LayoutInflater.from(mContext).inflate(
				R.layout.sdmtv_loading_dialog, null);
		
		ImageView loadingImage = (ImageView) mRoot 
				.findViewById(R.id.indexloading);
		loadingImage.setBackgroundResource(R.anim.loading); 
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground(); 
		loadingAnimation.start();
		mWindow.setBackgroundDrawable(null);
		mWindow.setContentView(mRoot);
		mRoot.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The cast requires the context to be an Activity. Every key returns true, so keys
				// that are not Back are consumed as well.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mWindow.dismiss();
					((Activity) mContext).finish();
				}
				return true;
			}
		});

		mWindow.setFocusable(false);
	}

	public void setContentView(int viewResId) {
		// The back-key listener and the loading animation were set on the earlier root, so they do
		// not carry over to the new view.
		mRoot = LayoutInflater.from(mContext).inflate(viewResId, null);
		mWindow.setContentView(mRoot);
	}

	public void setContentView(View view) {
		mRoot = view;
		mWindow.setContentView(mRoot);
	}

	public void setOutsideTouchable(boolean touchable) {
		mWindow.setOutsideTouchable(touchable);
	}

	public void show(View anchor, boolean scaleToAnchor) {
		if(!isShowing){
		anchorView = anchor;
		this.isScaleToAnchor = scaleToAnchor;
		// The height leaves 44 dp of the parent uncovered. The y offset is CommonUtils.dip2px
		// applied to 46 plus CommonUtils.getStatusBarHeight.
		mWindow.setWidth(((View)anchorView.getParent()).getWidth());
		mWindow.setHeight(((View)anchorView.getParent()).getHeight()-CommonUtils.dip2px(mContext, 44));
		int locs[] = new int[2];
		anchor.getLocationOnScreen(locs);
		int x = locs[0];
		mWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, CommonUtils.dip2px(mContext, 46+CommonUtils.getStatusBarHeight(mContext)));
		
		isShowing = true;
		}
	}

	public void update() {
		if (isShowing) {
			// This reshows the popup with the stored anchor, so its size and position are measured
			// again.
			dismiss();
			show(anchorView, isScaleToAnchor);
		}
	}

	public boolean isShowing() {
		// This reports the PopupWindow's own state; show, update and the timer test the isShowing
		// field instead.
		return mWindow.isShowing();
	}

	public void dismiss() {
		mWindow.dismiss();
		isShowing = false;

	}
	public static void showLoading(final CommonLoadingDialog cld,View anchorView,boolean isAnchorScale){
		try{
			cld.show(anchorView, isAnchorScale);
			// The token is raised even when show did nothing because the dialog was already open.
			// For example, calls at 0 s and 5 s hold tokens 1 and 2: the first timer, at 10 s,
			// sees 2 and does nothing, and the second closes it at 15 s.
			final int token = ++cld.mLoadingToken;
			// 10秒后自动关闭
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try{
						// Each call posts its own 10-second timer; only the timer of the latest
						// call closes the dialog. Exceptions here are
						// swallowed.
						if(cld.isShowing && cld.mLoadingToken == token){
							cld.dismiss();
						}
					}catch(Exception e){
						
					}
					
				} 
			}, 10*1000);
		}catch(Exception e){
			
		}
		
	}
	public static void closeLoading(CommonLoadingDialog cld)
	{ 
		try{
			if(cld!=null){
				cld.dismiss();
			}
		}catch(Exception e){
			
		}
	}
}
