/*
 * Lets the user either repost a microblog entry or comment on it, in one screen whose mode comes
 * from the "isZhuanFa" intent extra and whose target entry id comes from "ID". onCreate reads both
 * extras, resets alsoComment and builds the UI, then records a usage statistic tagged by mode. The
 * submit button routes to submitMessage for a repost or commentSubmit for a comment. Each builds a
 * form POST for the Weibo API carrying the current customer's access token and hands it to
 * ThreadPoolUtils. The matching listener reads the response, shows a toast and, on success, sets
 * RESULT_OK with an "alsoComment" extra and finishes.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DoHttpRequest;
import com.ixtalor.sdjjradio.netutils.ThreadPoolUtils;
import com.ixtalor.sdjjradio.pojos.ErrorCodeBean;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.JsonUtil;
import com.ixtalor.sdjjradio.utils.PrintLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ZhuanFaAndCommentActivity extends Activity {
	private boolean isZhuanFa;//是否是转发
	private String micId;
	private boolean alsoComment;//转发时是否需要评论
	private static final String TAG = "ZhuanFaAndCommentActivity";
	private EditText contentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanfa_and_comment);
		// A missing extra defaults to true, so the screen opens in repost mode unless the caller
		// passes false.
		isZhuanFa = getIntent().getBooleanExtra("isZhuanFa", true);
		micId = getIntent().getStringExtra("ID");
		// Every opening starts with the same-comment option off; only the toggle row changes it
		// afterwards, and submitMessage turns it into is_comment.
		alsoComment = false;
		initUI();
		//统计转评
		if(isZhuanFa){
			CommonUtils.addStaticCount(ZhuanFaAndCommentActivity.this, "4-tm-mb-zf");
		}else{
			CommonUtils.addStaticCount(ZhuanFaAndCommentActivity.this, "4-tm-mb-comment");
		}
	}
	/**
	 * 初始化UI
	 */
	private void initUI(){
		PrintLog.printInfor(TAG, "加载布局文件");
		TextView titleTextView = (TextView) findViewById(R.id.zhuAndComm_title_text);
		if(isZhuanFa){
			titleTextView.setText("转发");
		}else{
			titleTextView.setText("评论");
		}
		findViewById(R.id.zhuAndComm_backImg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "点击返回按钮，返回上一层");
				finish();
			}
		});
		contentView = (EditText) findViewById(R.id.zhuAndComm_editTextView);
		final TextView countView = (TextView) findViewById(R.id.commnetWords_count);
		// Shows the trimmed length of the whole field rather than of the changed range, so
		// whitespace-only input reads 0 and "  hi " reads 2.
		contentView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				CharSequence content = contentView.getText();
				if(content == null || "".equals(content.toString().trim())){
					countView.setText("0");
				}else{
					countView.setText(""+content.toString().trim().length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if(isZhuanFa){//如果是转发，需要判断是否需要同时评论
			contentView.setHint("请输入转发内容");
			
			// The toggle row exists in both modes but is wired only here; in comment mode it is
			// hidden instead.
			final ImageView alsoCommentView = (ImageView) findViewById(R.id.zhuAndComm_select);
			findViewById(R.id.zhuAndComm_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PrintLog.printInfor(TAG, "点击勾选按钮");
					// Flips the flag and the icon together so the checkmark always matches what
					// submitMessage will send.
					if(alsoComment){
						alsoCommentView.setImageResource(R.drawable.ic_wbzw_unchecked);
						alsoComment = false;
					}else{
						alsoCommentView.setImageResource(R.drawable.ic_wbzw_checked);
						alsoComment = true;
					}
				}
			});
		}else{
			contentView.setHint("请输入评论内容");
			findViewById(R.id.zhuAndComm_layout).setVisibility(View.GONE);
		}
		findViewById(R.id.zhuAndComm_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isZhuanFa){
					submitMessage();
				}else{
					commentSubmit();
				}
			}
		});
	}
	/**
	 * 评论微博信息提交
	 */
	private void commentSubmit() {
		PrintLog.printInfor(TAG, "评论微博信息提交。。。");
		CharSequence content = contentView.getText();
		// Blank or whitespace-only comments stop here with a toast and no request; text that
		// passes is sent untrimmed.
		if(content == null || content.toString().trim().length() ==0){
			Toast.makeText(ZhuanFaAndCommentActivity.this, R.string.zhuan_fa_text, Toast.LENGTH_SHORT).show();
			return;
		}
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();//请求参数数组
		postData.add(new BasicNameValuePair("access_token", ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
	    postData.add(new BasicNameValuePair("comment", content.toString()));
	    postData.add(new BasicNameValuePair("id", micId));
		DoHttpRequest do_pl = new DoHttpRequest(DoHttpRequest.POST, "https://api.weibo.com/2/comments/create.json", postData, new PLListener());
		ThreadPoolUtils.execute(do_pl);
	}
	/**
	 * 提交微博
	 */
	private void submitMessage() {
		PrintLog.printInfor(TAG, "转发微博信息提交按钮");
		// Unlike commentSubmit there is no blank check, so an empty field posts an empty status.
		CharSequence content = contentView.getText();
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();//请求参数数组
		postData.add(new BasicNameValuePair("access_token", ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
		postData.add(new BasicNameValuePair("id", micId));
		postData.add(new BasicNameValuePair("status", content+""));
		// The API flag is "1" when the toggle is on and "0" otherwise; one of the two is always
		// sent.
		if(alsoComment){
			postData.add(new BasicNameValuePair("is_comment", "1"));
		}else{
		    postData.add(new BasicNameValuePair("is_comment", "0"));
		}
		DoHttpRequest do_zf = new DoHttpRequest(DoHttpRequest.POST, "https://api.weibo.com/2/statuses/repost.json", postData, new ZFListener());
		ThreadPoolUtils.execute(do_zf);
		
	}
	/**
	 * 评论回调类 
	 */
	private class PLListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			// The string "fail" is the request helper's failure marker and leads to the
			// server-busy toast; any other string is treated as a response body.
			if(!result.equals("fail")){
				ErrorCodeBean plerror = null;
				// A parse exception is swallowed and leaves plerror null, which reports failure
				// just like a response carrying error_code.
				try {
					plerror = JsonUtil.getError(result);//将返回数据进行解析，查看是否存在错误代码 	
				} catch (Exception e) {
				}
				if(plerror != null){
					String error_code = plerror.getError_code();
					if(error_code != null){
						Toast.makeText(ZhuanFaAndCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
					}else{
						// No error_code means success: CommonDoBack.commitWeibo runs, and the
						// caller receives RESULT_OK with alsoComment false before this screen
						// closes.
						Toast.makeText(ZhuanFaAndCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
						CommonDoBack.commitWeibo(ZhuanFaAndCommentActivity.this);
						Intent intent = new Intent(ZhuanFaAndCommentActivity.this,MicroblogDetailsActivity.class);
						intent.putExtra("alsoComment", false);
						setResult(RESULT_OK,intent);
						finish();
					}
				}else{
					Toast.makeText(ZhuanFaAndCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();	
				}
			}else{
				Toast.makeText(ZhuanFaAndCommentActivity.this, "服务器忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		
		}
	}
	/**
	 * 转发回调类
	 */
	private class ZFListener implements DoHttpRequest.CallbackListener{

		@Override
		public void callBack(String result) {
			// Same decision order as PLListener: "fail" gives the busy toast, and an unparsable
			// body or one with error_code gives the repost-failure toast.
			if(!result.equals("fail")){
				ErrorCodeBean zferror = null;
				try {
					zferror = JsonUtil.getError(result);//将返回数据进行解析，查看是否存在错误代码 	
				} catch (Exception e) {
				}
				if(zferror != null){
					String error_code = zferror.getError_code();
					if(error_code != null){
						Toast.makeText(ZhuanFaAndCommentActivity.this, "转发失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ZhuanFaAndCommentActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
						// Success mirrors the comment path but reports alsoComment as the constant
						// true, independent of the toggle field.
						CommonDoBack.transmitWeibo(ZhuanFaAndCommentActivity.this);
						Intent intent = new Intent(ZhuanFaAndCommentActivity.this,MicroblogDetailsActivity.class);
						intent.putExtra("alsoComment", true);
						setResult(RESULT_OK,intent);
						finish();
					}
				}else{
					Toast.makeText(ZhuanFaAndCommentActivity.this, "转发失败", Toast.LENGTH_SHORT).show();	
				}
			}else{
				Toast.makeText(ZhuanFaAndCommentActivity.this, "服务器忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
