/*
 * A bottom popup, shown as soon as it is built, that shares a programme, live broadcast or user
 * work to Sina Weibo or the WeChat timeline. Any button first closes the popup. Weibo sharing
 * requires a stored access token and then opens the Weibo compose screen with the type, id and
 * name. WeChat sharing sends a web page message whose path and title depend on the type.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.weibo.SendSinaWeiboInVideoActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weibo.net.Weibo;

/**
 * 分享弹窗（节目、直播、拍客作品）：新浪微博、微信朋友圈
 */
public class ShareView extends PopupWindow implements View.OnClickListener {
	private Context context;
	private String activityName;
	private String type;
	private String worksId;

	public ShareView(Context context, View parent, String activityName, String type, String worksId) {
		super(LayoutInflater.from(context).inflate(R.layout.audio_pop_window_share, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		this.activityName = activityName;
		this.type = type;
		this.worksId = worksId;
		getContentView().findViewById(R.id.share_to_sina).setOnClickListener(this);
		getContentView().findViewById(R.id.share_to_wx).setOnClickListener(this);
		getContentView().findViewById(R.id.share_exit).setOnClickListener(this);
		// A transparent background.
		setBackgroundDrawable(new ColorDrawable(0));
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.share_to_sina) {
			String token = ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken();
			// A missing, empty or literal "null" token means the user has no Weibo login, so only
			// a hint is shown.
			if (token == null || "".equals(token) || "null".equals(token)) {
				Toast.makeText(context, R.string.nologin_fenxiang, Toast.LENGTH_SHORT).show();
				return;
			}
			Weibo.getInstance().setAccessToken(token);
			Intent intent = new Intent(context, SendSinaWeiboInVideoActivity.class);
			intent.putExtra("fxType", type);
			intent.putExtra("programId", worksId);
			intent.putExtra("programName", activityName);
			context.startActivity(intent);
		} else if (v.getId() == R.id.share_to_wx) {
			// Types starting with "paike" are user works; other types are audio programmes or live
			// broadcasts.
			boolean works = type.startsWith("paike");
			// "audio" links to the audio page with pId, and any other non-work type to the live
			// page. Works pick Video for "paikevideo", Audio for "paikeaudio" and Pic otherwise,
			// so "paikeaudio" with id 42 ends in interact_Share_Audio.jsp?worksId=42.
			WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject("http://s.share.example/sdJingJiRadio/jsp/" + (!works
					? "weixin/" + ("audio".equals(type) ? "audio.jsp?pId=" + worksId : "liveAudio.jsp")
					: "interact/interact_Share_" + ("paikevideo".equals(type) ? "Video" : "paikeaudio".equals(type) ? "Audio" : "Pic") + ".jsp?worksId=" + worksId)));
			msg.title = works ? "我在#鲸彩#举办的“" + activityName + "”活动中上传了作品，伙伴们快来为我投票。" : "我正在使用#鲸彩#收听“" + activityName + "”";
			msg.description = activityName;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Posts to the WeChat timeline rather than to a single chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
			api.registerApp("YOUR_WX_APP_ID");
			api.sendReq(req);
		}
	}
}
