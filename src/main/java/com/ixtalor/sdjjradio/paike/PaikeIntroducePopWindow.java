/*
 * Wraps a full-screen PopupWindow with a white background that shows the introduction text it is
 * given. The constructor inflates the layout and wires it up at once, and show() then displays it
 * over the activity's decor view. The exit button, the back key and close() each dismiss the
 * window and clear mPopupWindow, so getPopUpWindow returns null afterwards.
 */
package com.ixtalor.sdjjradio.paike;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;

public class PaikeIntroducePopWindow{
	private Activity mContext;
	private PopupWindow mPopupWindow;
	
	
	private TextView intrdTextView;
	private ImageButton backImg;
	private String paikeIntroduce;
	
	private View paikeIntroView;
	
	public PaikeIntroducePopWindow(Activity context,String paikeIntro) {
		mContext = context;
		paikeIntroduce = paikeIntro;
		initPopup();
	}

	/**
	 * 初始化弹出窗口
	 * 
	 */
	private void initPopup() {
		//获取popmenu的布局换文件
		paikeIntroView = LayoutInflater.from(mContext).inflate(R.layout.paike_introduce, null);
		// The content view must be able to take focus to receive the back key in the key listener
		// below.
		paikeIntroView.setFocusable(true);
		paikeIntroView.setFocusableInTouchMode(true);
		
		mPopupWindow = new PopupWindow(mContext);
		mPopupWindow.setBackgroundDrawable( new ColorDrawable(Color.parseColor("#FFFFFFFF")));
		// 设置弹出窗体的宽和高
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopupWindow.setOutsideTouchable(true);
		// 将布局的view赋值给pop
		mPopupWindow.setContentView(paikeIntroView);
		intrdTextView=(TextView) paikeIntroView.findViewById(R.id.paikehdcontent);
		intrdTextView.setText(paikeIntroduce);
		
		backImg=(ImageButton)paikeIntroView.findViewById(R.id.exitbutton);
		
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// Clearing the reference marks the popup as closed, which close() checks before
				// dismissing.
				mPopupWindow = null;
			}
		});
		
		paikeIntroView.setOnKeyListener( new OnKeyListener() {  
            
            @Override  
            public boolean onKey( View v, int keyCode, KeyEvent event ) {  
  
                if (keyCode == KeyEvent.KEYCODE_BACK){
                	mPopupWindow.dismiss();
    				mPopupWindow = null;
                }
  
                // Returning false lets the key event go on to other handlers after the popup is
                // dismissed.
                return false ;  
            }  
  
        });  

	}

	/**
	 * 显示popupWindow
	 * 
	 */
	public void show() {
		// Anchors at the top-left of the decor view with no gravity, so the activity's window must
		// already exist.
		mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 关闭popupWindow
	 * 
	 */
	public void close() {
		// The null check lets close() be called again after any of the three dismiss paths without
		// touching a cleared window.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * 得到PopupWindow
	 * 
	 */
	public PopupWindow getPopUpWindow() {
		return mPopupWindow;
	}
	

}
