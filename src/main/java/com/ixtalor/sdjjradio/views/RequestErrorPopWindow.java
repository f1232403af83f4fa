/*
 * Shows a full-width PopupWindow over the lower screen after a failed request and lets the user
 * retry. The constructor inflates the layout, sizes the window, wires the listeners, and stores
 * itself in a static field that getInstancErrorPopWindow returns until the window is dismissed or
 * dismissPopUpwindow clears it. Tapping the error image hides it and checks connectivity 200 ms
 * later: with a network it shows a toast for the network type, dismisses the window and calls the
 * RefreshListener; without one it shows the image again. show resizes the window by page type
 * before displaying it.
 */
package com.ixtalor.sdjjradio.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.ToaskShow;

public class RequestErrorPopWindow {

	/**
	 * 标题：请求失败异常窗口
	 * <p>
	 * 描述：精简模式网络失败异常提示
	 */

	private static PopupWindow mPopupWindow;
	private static RequestErrorPopWindow instancErrorPopWindow = null;
	private View requetErrorView;
	public ProgressBar netErrorBar;
	public ImageView netErrorImg;
	/**
	 * Starts at 1 and becomes 2 once a retry finds a network.
	 */
	public int flag = 1;
	private Context mContext;
	public RefreshListener callBackListener;
	/**
	 * Captured once in initPopup and reused by show for the height.
	 */
	private int statusBarHeight;

	private String fromType;

	/**
	 * The context must be an Activity because initPopup casts it, and the listener is called after
	 * a successful retry.
	 */
	public RequestErrorPopWindow(Context context, RefreshListener callbListener) {
		super();
		this.mContext = context;
		this.callBackListener = callbListener;
		initPopup();
		instancErrorPopWindow = this;
	}


	/**
	 * @方法描述：初始化popupwindow
	 */
	private void initPopup() {
		requetErrorView = LayoutInflater.from(mContext)
				.inflate(R.layout.request_error, null);
		// The view must be focusable to receive the back key in its key listener.
		requetErrorView.setFocusable(true);
		requetErrorView.setFocusableInTouchMode(true);
		mPopupWindow = new PopupWindow(mContext);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;  //获取屏幕尺寸
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		Rect frame = new Rect();
		((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		// The initial height is the screen minus 94dp minus the status bar; for example, 1920 -
		// 282 - 72 = 1566px at density 3. show recomputes the height anyway.
		int pHeight = CommonUtils.dip2px(mContext, 94); //tab导航栏高度
		mPopupWindow.setWidth(screenWidth);
		mPopupWindow.setHeight(screenHeight - pHeight - statusBarHeight);
		mPopupWindow.setContentView(requetErrorView);
		requetErrorView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true only for the back key, consuming it; other keys pass on.
				boolean isExit = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 弹出退出确认对话框

					CommonUtils.getBuilder(mContext)
							.setTitle("提示")
							.setMessage(
									mContext.getResources().getText(
											R.string.exit_tip))
							.setPositiveButton("确认退出",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											System.exit(0);
											android.os.Process
													.killProcess(android.os.Process
															.myPid());
											((Activity) mContext).finish();
										}
									})
							.setNegativeButton("继续观看",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
					isExit = true;
				}
				return isExit;
			}
		});
		mPopupWindow.setFocusable(false);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		mPopupWindow.update();
		// Any dismissal clears the static instance, so the getter then returns null.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				instancErrorPopWindow = null;
			}
		});
		netErrorBar = (ProgressBar)requetErrorView.findViewById(R.id.netError_bar);
		netErrorImg = (ImageView)requetErrorView.findViewById(R.id.netError_img);
		netErrorImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				netErrorImg.setVisibility(View.INVISIBLE);
				// The Handler is created on the click's thread, so the delayed check runs there
				// and can update the views.
				final Handler handler = new Handler();  //延时后检查网络状态
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
						// A null active network means there is no connection.
						if(activeNetInfo != null){  //网络状态判断,有网络提示
							if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
								ToaskShow.showToast(mContext,
										mContext.getResources().getString(R.string.net_2g_3g_tip), Toast.LENGTH_SHORT);
								flag = 2;
								if(mPopupWindow != null)
									mPopupWindow.dismiss();
								instancErrorPopWindow = null;
							}else{
								ToaskShow.showToast(mContext,
										mContext.getResources().getString(R.string.net_wifi_tip), Toast.LENGTH_SHORT);
								flag = 2;
								if(mPopupWindow != null)
									mPopupWindow.dismiss();
								instancErrorPopWindow = null;
							}
							// Called only when a network exists, after the window has been
							// dismissed.
							callBackListener.refresh();
						} else {  //无网络提示
							netErrorImg.setVisibility(View.VISIBLE);
							netErrorBar.setVisibility(View.GONE);
						}
					}
				},200);
			}
		});
	}

	/**
	 * For "searchPage", the window is raised 50dp and shortened by the same amount; at density 3
	 * this gives a height of 1920 - 132 - 72 - 150 = 1566px, compared with 1716px for other pages.
	 * Exceptions are logged and swallowed.
	 */
	public void show(String pageType){ //传参,以判断在播放tab或者搜索页面的无网络提示
		try {
			fromType = pageType;
			PrintLog.printError("-------------requestError", "pageType>>>>>>>>>>>>>>>>>>>>>>>>>>"+fromType);
			int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
			int pHeight = CommonUtils.dip2px(mContext, 44); //导航栏高度
			mPopupWindow.setWidth(mContext.getResources().getDisplayMetrics().widthPixels);

			mPopupWindow.setContentView(requetErrorView);
			mPopupWindow.setOutsideTouchable(false);
			if("searchPage".equals(pageType)){
				mPopupWindow.setHeight(screenHeight - pHeight - statusBarHeight - CommonUtils.dip2px(mContext, 50));
				mPopupWindow.showAtLocation(requetErrorView, Gravity.BOTTOM | Gravity.LEFT, 0, CommonUtils.dip2px(mContext, 50));
			} else {
				mPopupWindow.setHeight(screenHeight - pHeight - statusBarHeight);
				mPopupWindow.showAtLocation(requetErrorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			}
		} catch (Exception e) {
			Log.e("", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Returns null before any construction and after a dismissal.
	 */
	public static RequestErrorPopWindow getInstancErrorPopWindow() {
		return instancErrorPopWindow;
	}

	/**
	 * @方法描述：关闭popupwindow
	 */
	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
	/**
	 * 释放弹出窗口引用
	 */
	public static void dismissPopUpwindow(){
		if(mPopupWindow!=null){
			mPopupWindow = null;
		}
		if(instancErrorPopWindow!=null){
			instancErrorPopWindow = null;
		}
	}
	/**
	 * Called by the retry handler once a network is found, so the caller can reload.
	 */
	public interface RefreshListener{//刷新接口

		void refresh();
	}
}
