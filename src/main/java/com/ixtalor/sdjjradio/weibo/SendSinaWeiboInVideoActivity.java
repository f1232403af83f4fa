/*
 * Lets the user edit a share message and post it as a status to Sina Weibo. onCreate reads the
 * intent extras fxType, programId and programName, picks a share link and default text for that
 * type, records a stat count, builds the layout and takes the Weibo singleton. The share button
 * leads to doVideoShareWork, which appends the link to the edited text and hands it to update for
 * an asynchronous POST, with this activity as the listener. onComplete, onIOException and onError
 * report the outcome on the UI thread. editContent is shared state: it first holds the typed text,
 * then the final posted text that onComplete reports.
 */
package com.ixtalor.sdjjradio.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
  * 新浪微博分享
 */
@SuppressWarnings("deprecation")
public class SendSinaWeiboInVideoActivity extends Activity 
										  implements View.OnClickListener,AsyncWeiboRunner.RequestListener {
	
	private ImageButton CloseButton;
	private ImageButton ShareButton;
	private EditText content;
	private TextView length;

	/**
	 * Selects the link and default text in onCreate, forms the stat key, and picks what onComplete
	 * reports.
	 */
	private String fxType = null;
	private String shareContent = null;
	private String editContent = null;
	/**
	 * Appended to the message only at share time, so it is not counted in the on-screen length or
	 * the MAX_LENGTH cap.
	 */
	private String fxShareUrl = null;
	private String programName = null;
	private String programId = null;
	
	/**
	 * Cap on the editable text length, enforced by the TextWatcher in initLayout.
	 */
	final int MAX_LENGTH = 128;
	Weibo mWeibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_page);

		fxType = this.getIntent().getExtras().getString("fxType");
		programId = this.getIntent().getExtras().getString("programId");
		programName = this.getIntent().getExtras().getString("programName");
		
		if (fxType != null && fxType.equals("audio")) {
			// The query ends with fxType followed directly by the current time in milliseconds,
			// e.g. "&audio" plus a 13-digit number.
			fxShareUrl = "http://s.share.example/sdJingJiRadio/jsp/weixin/audio.jsp"
					+ "?pId=" + programId
					+ "&pt=" + ""
					+ "&"+fxType + new Date().getTime();

			shareContent = "'挣积分，赢大奖'我正在使用#山东经济广播#手机客户端#鲸彩#收听“"+programName+"”，无限精彩与您共同分享。";
		}else if (fxType.equals("liveVideo")) {
			fxShareUrl = "http://s.share.example/sdJingJiRadio/jsp/weixin/liveAudio.jsp";
			shareContent = "'挣积分，赢大奖'我正在使用#山东经济广播#手机客户端#鲸彩#收听直播节目，无限精彩与您共同分享。";
		}else if(fxType.equals("paikevideo")){
			fxShareUrl = "http://s.share.example/sdJingJiRadio/jsp/interact/interact_Share_Video.jsp"
					+"?worksId=" + programId;
			shareContent = "我在#鲸彩#举办的“"+programName+"”活动中上传了作品，伙伴们快来为我投票。 ";
		}else if(fxType.equals("paikeimage")){
			fxShareUrl = "http://s.share.example/sdJingJiRadio/jsp/interact/interact_Share_Pic.jsp"
					+"?worksId=" + programId;
			shareContent = "我在#鲸彩#举办的“"+programName+"”活动中上传了作品，伙伴们快来为我投票。 ";
		}
		else if(fxType.equals("paikeaudio")){
			fxShareUrl = "http://s.share.example/sdJingJiRadio/jsp/interact/interact_Share_Audio.jsp"
					+"?worksId=" + programId;
			shareContent = "我在#鲸彩#举办的“"+programName+"”活动中上传了作品，伙伴们快来为我投票。 ";
		}
		// 添加统计
        CommonUtils.addStaticCount(this, "4-tm-pkv-"+fxType);
		initLayout();
		// mWeibo is only used once the share button is pressed.
		mWeibo = Weibo.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 取消分享按钮点击事件
			case R.id.share_page_close:
				this.finish();
				break;
			// 确定分享按钮点击事件
			case R.id.share_page_click:
				doVideoShareWork();
				break;
		}
	}

	/*****************************************************************
	*            用于初始化页面控件和数据
	*****************************************************************/
	private void initLayout() {
		CloseButton = (ImageButton) findViewById(R.id.share_page_close);
		ShareButton = (ImageButton) findViewById(R.id.share_page_click);
		length = (TextView) this.findViewById(R.id.input_count);
		content = (EditText) findViewById(R.id.share_page_content);
		
		CloseButton.setOnClickListener(this);
		ShareButton.setOnClickListener(this);

		// Prefills the default text, puts the cursor at the end, and shows the length with width
		// 2, e.g. " 9".
		content.setText(shareContent);
		editContent = content.getEditableText().toString();
		content.setSelection(editContent.length());
		length.setText(String.format("%2d", content.getEditableText().length()));
		
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Over the cap, the text is cut to its first 128 chars and written back; that
				// setText fires this watcher again, which then takes the else branch and refreshes
				// the counter.
				if (content.getEditableText().length() > MAX_LENGTH) {
					editContent = content.getEditableText().toString();
					editContent = editContent.substring(0, MAX_LENGTH);
					content.setSelection(editContent.length());
					Toast.makeText(SendSinaWeiboInVideoActivity.this, "分享内容最多输入" + MAX_LENGTH + "个字", Toast.LENGTH_LONG).show();
					content.setText(editContent);
				} else {
					// Within the cap, the counter's colour is reset and its number updated.
					ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.share_page_edit);
					length.setTextColor(csl);
					length.setText(String.format("%2d", content.getEditableText().length()));
				}	
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// 进入页面时立即获取焦点并弹出输入法
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.requestFocus();
		
		// The soft keyboard is requested once, 500 ms later on the timer's thread, and the timer
		// cancels itself after that single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)content.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(content, 0);
				timer.cancel();
			}
		}, 500);
	}

	
	/*****************************************************************
	*            用于新浪微博视频分享
	*****************************************************************/
	private void doVideoShareWork() {
		// An empty box blocks the share and shows a prompt instead.
		if (content.getEditableText().length() == 0) {
			Toast.makeText(SendSinaWeiboInVideoActivity.this, "请输入分享内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Final status is the edited text followed directly by the share link, with no separator.
		editContent = content.getEditableText().toString()+fxShareUrl;
		
		try {
			// Longitude and latitude are passed empty, so update leaves them out of the request.
			this.update(mWeibo, Weibo.getAppKey(), editContent, "", "");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}

	//这个函数是分享过程函数
	private String update(Weibo weibo, String source, String status, String lon,
			String lat) throws MalformedURLException, IOException,
			WeiboException {
		// Request parameters: source carries the app key and status carries the message text.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
		
		if (!TextUtils.isEmpty(lon))
			bundle.add("lon", lon);
		
		if (!TextUtils.isEmpty(lat))
			bundle.add("lat", lat);
				
		String url = Weibo.SERVER + "statuses/update.json";
		
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		// The authorization header is set through Utility before the request is sent.
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		// Runs asynchronously; the result arrives through onComplete, onIOException or onError of
		// this activity, so the returned empty string carries no result.
		weiboRunner.request(this, url, bundle, "POST", this);
		
		return "";
	}

	@Override
	public void onComplete(String value) 
	{
		// The toast and the share report are posted to the UI thread. For liveVideo the reported
		// id is the live audio service's current channel; for every other type it is programId.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(SendSinaWeiboInVideoActivity.this, "分享成功",Toast.LENGTH_LONG).show();
				if(fxType.equals("liveVideo")){
					CommonDoBack.customerShare(SendSinaWeiboInVideoActivity.this, "sina", editContent,LiveAudioPlayService.jjpdAudioServie.getNowPlayChannel(), fxType);
				}else{
					CommonDoBack.customerShare(SendSinaWeiboInVideoActivity.this, "sina", editContent,programId, fxType);
				}
			}
		});
		// finish is called straight away, while the posted runnable still runs later on the UI
		// thread.
		finish();
	}

	@Override
	public void onIOException(IOException e) {
		// IO failures are wrapped so they show the same failure toast as Weibo errors.
		onError(new WeiboException(e.getMessage()));
	}

	@Override
	public void onError(WeiboException e) {
				
		
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(SendSinaWeiboInVideoActivity.this,
						 String.format("分享失败,请稍后重试"),
						 Toast.LENGTH_LONG).show();
			}
		});
		
		e.getMessage();
	}
}
