/*
 * Popup built from a caller-given view that covers the screen below a 66 dp top band and is
 * dismissed by outside touches. When it closes, it resets the host Activity's window alpha to
 * fully opaque.
 */
package com.ixtalor.sdjjradio.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ixtalor.sdjjradio.utils.CommonUtils;

public class PaikeTipPopwindow extends PopupWindow{

	Context context;
	private LayoutInflater inflater;
	private View mContentView;
	private PaikeTipPopwindow instance;
	
	
	public PaikeTipPopwindow(Context context,View contentView) {
		super(contentView);
		this.context=context;
		this.mContentView=contentView;
		initLayout();
	}
	/**初始化窗口布局*/
	private void initLayout() {
		
		super.setContentView(mContentView);
		// On older platforms, PopupWindow needs a background drawable before an outside touch can
		// dismiss it, hence the empty BitmapDrawable.
		this.setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				  // The context must be an Activity, or this cast throws when the popup closes.
				  WindowManager.LayoutParams param = ((Activity)context).getWindow().getAttributes();
		    	   param.alpha=1f;
		    	   ((Activity)context).getWindow().setAttributes(param);
			}
		});
	}
	/**
	 * 展示PopWindow
	 * @param anchor 锚点view，用于弹出窗口的定位
	 */
	public void show(View anchor){
		int screenWidth=context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight=context.getResources().getDisplayMetrics().heightPixels;
		//顶部偏移高度
		int offset=CommonUtils.dip2px(context, 66);
		setWidth(screenWidth);
		setHeight(screenHeight-offset);
		// Full screen width, with the height reduced by the 66 dp offset and placed that far from
		// the top at x 0; a 1920 px screen with a 198 px offset gives 1722 px.
		showAtLocation(anchor,Gravity.NO_GRAVITY, 0, offset);
	}
	
}
