/*
 * Shows a full-width loading overlay with a frame animation below a 44 dp bar and the status bar.
 * The last overlay created is kept in a static field so other code can fetch or remove it.
 * createLoadingDialog builds, shows and sizes a plain Dialog, then arms a 14-second auto-dismiss
 * and a key listener. removeLoadingDialog dismisses that dialog and forgets it.
 */
package com.ixtalor.sdjjradio.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.utils.CommonUtils;

public class LoadingDialog extends Dialog{
	
	/**
	 * Only stores the context in the static field; the dialog managed by the static helpers is
	 * built by createLoadingDialog, not by this constructor.
	 */
	public LoadingDialog(Context context) { 
		super(context);
		LoadingDialog.context=context;
	}
	
	 public static Dialog createLoadingDialog(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.sdmtv_loading_dialog, null);// 得到加载view
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView loadingImage =(ImageView)v.findViewById(R.id.indexloading);  
		   loadingImage.setBackgroundResource(R.anim.loading);  
		   AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getBackground();  
		   loadingAnimation.start();  
		      
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);//设置不可只取消
		
		loadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));// 设置布局
		loadingDialog.show();
     	// Window attributes are set after show. The height is the screen height minus the 44 dp
     	// bar and the status bar, and the window is offset by the same amount; a 1920 px screen
     	// with a 132 px bar and a 72 px status bar gives 1716 px.
     	WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = ApplicationHelper.getApplicationHelper().getScreenWidth(); // 设置宽度
		lp.height = ApplicationHelper.getApplicationHelper().getScreenHeight()-CommonUtils.dip2px(context,44)-CommonUtils.getStatusBarHeight(context);
		lp.y=CommonUtils.dip2px(context,44)+CommonUtils.getStatusBarHeight(context);
		loadingDialog.getWindow().setAttributes(lp);
		Handler handler = new Handler();
		// Dismisses after 14 seconds if the dialog is still showing; any exception from dismissing
		// is swallowed.
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	try{
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
				}catch(Exception e){
					
				}
		    }
		}, 14000);
		
		// Only the newest dialog is kept; an earlier one stays shown but can no longer be reached
		// through removeLoadingDialog.
		dialogInstance =loadingDialog;
		loadingDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Any key event, down or up, dismisses the dialog. Unless the context is the
                // BaseActivity instance, it is cast to Activity and finished. Returning false
                // leaves the event to further handling.
                dialog.dismiss();
                if(context!=BaseActivity.BaseActivityInstanse){
                	((Activity) context).finish();
                }
                return false;
            }
        });
		return loadingDialog;
	}
	 
	 //显示加载对话框
	    public void showLoadingDialog(){
	    	// Re-shows the last created dialog, if any, even from a LoadingDialog that did not
	    	// create it.
	    	if(dialogInstance!=null)
	    		dialogInstance.show();
	    }
	    
	    public static void removeLoadingDialog(){
	    	if(dialogInstance!=null){
	    		dialogInstance.dismiss();
	    		dialogInstance=null;
	    	}
	    }
	    
	    //返回加载框实例
	    public static Dialog getLoadingDialog(){
	    	return dialogInstance;
	    }
	 private static Dialog dialogInstance;
	 private static Context context;
}
