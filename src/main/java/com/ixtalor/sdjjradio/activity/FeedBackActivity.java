/*
 * Collects feedback text plus a phone number or email, checks them, and sends them with a device
 * description through DataLoadAsyncTask. Pressing submit while the network is down, or too soon
 * after the previous click, only shows a network-failure toast. On a SUCCESS result the fields are
 * cleared and a success toast is shown; the soft keyboard is hidden whatever the result is.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.pojos.CustomerFeedback;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 本類描述：意見反饋
 *
 */

public class FeedBackActivity extends Activity {
	private final static String TAG = "FeedBackActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView; otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		CommonUtils.addStaticCount(FeedBackActivity.this, "4-tm-user_fb");
		this.findViewById(R.id.feed_back_submit).setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
			   // A rejected fast double-click shows the same "网络连接失败" toast as a missing network.
			   if(!CommonUtils.isNetOk(FeedBackActivity.this)||CommonUtils.isFastDoubleClick()){
					Toast.makeText(FeedBackActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				}else{
				   submitMessage();
				}
			}
		});
		
		this.findViewById(R.id.feed_backImg).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
	}

	/**
	 * 提交用户反馈信息
	 */
	private void submitMessage() {
		// Checks run in this order: content is required, then at least one of phone or email, then
		// each one given must pass its check. The first failure shows a toast and returns before
		// any request is built.
		PrintLog.printInfor(TAG,"提交反馈信息");
		try {
			final EditText editText = (EditText) this.findViewById(R.id.feed_back_editTextView);
			final TextView mobileView = (TextView) this.findViewById(R.id.feed_back_mobile);
			final TextView emailView = (TextView) this.findViewById(R.id.feed_back_email);
			CharSequence contentStr = editText.getText();
			CharSequence mobileStr = mobileView.getText();
			CharSequence emailStr = emailView.getText();
			// These entries become the request parameters handed to DataLoadAsyncTask, and
			// optional fields are added only after they pass validation.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Feedback_add");
			map.put("type", "Feedback");
			if(contentStr!=null && contentStr.toString().length()>0){
				map.put("content", contentStr.toString());
			}else{
				Toast.makeText(this, R.string.feed_back_content_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if( (mobileStr==null || mobileStr.length()<=0)&&(emailStr==null || emailStr.length()<=0)){
				Toast.makeText(this, R.string.feed_back_mobiel_email_null, Toast.LENGTH_SHORT).show();
				return;
			}else{
				if(mobileStr!=null && mobileStr.length() > 0){
					if(!CommonUtils.checkPhone(this, mobileStr.toString())){
						Toast.makeText(this, R.string.feed_back_mobiel_error, Toast.LENGTH_SHORT).show();
						return;
					}else{
						map.put("phone", mobileStr.toString());
					}
				}
				if(emailStr!=null && emailStr.length() > 0){
					if(!CommonUtils.checkEmail(this, emailStr.toString())){
						Toast.makeText(this, R.string.feed_back_mobiel_error, Toast.LENGTH_SHORT).show();
						return;
					}else{
						map.put("email", emailStr.toString());
					}
				}
			}
			//add deviceDesc;
			map.put("deviceDesc", "Product-"+android.os.Build.PRODUCT+"|VERSION_CODES.BASE-1"+"|system-"+android.os.Build.DISPLAY+"|MODEL-"+android.os.Build.MODEL+"|BRAND-"+android.os.Build.BRAND+"|CPU_ABI-"+android.os.Build.CPU_ABI+"|SDK-"+android.os.Build.VERSION.SDK+"|VERSION.RELEASE-"+android.os.Build.VERSION.RELEASE);
			
		    DataLoadAsyncTask<CustomerFeedback> loadAsyncTask = new DataLoadAsyncTask<CustomerFeedback>(this, map,CustomerFeedback.class,new String[] { "score" }, new OnDataLoadedSuccessListener<CustomerFeedback>() {
			
				public void onDataLoadedSuccess(ResultSetsUtils<CustomerFeedback> dataLoader) {
						
						int userResult = dataLoader.getResult();

						// Only SUCCESS clears the inputs, so any other result leaves the text in
						// place for another try, with no toast.
						if (userResult == ResultSetsUtils.SUCCESS) {
							editText.setText("");
							mobileView.setText("");
							emailView.setText("");
							Toast.makeText(FeedBackActivity.this, R.string.feed_back_success, Toast.LENGTH_SHORT).show();
						}
						// The keyboard is hidden inside the callback, so it stays open until a
						// result arrives.
						InputMethodManager im = (InputMethodManager) FeedBackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		                   
						im.hideSoftInputFromWindow(findViewById(R.id.feed_back_submit).getWindowToken(), 0); 
						
					}
			});

			loadAsyncTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.feed_back_fail, Toast.LENGTH_SHORT).show();
		}
	}


}
