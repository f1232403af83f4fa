/*
 * Receives the SDK callback that follows a share request. onCreate passes the launching intent to
 * IWXAPI.handleIntent with this activity as the handler, and the SDK then calls onReq or onResp.
 * onResp turns the response code into a message string and records a successful share through
 * CommonDoBack for whichever player screen is open. It then closes the activity and shows the
 * message.
 */
package com.ixtalor.sdjjpd.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
    private IWXAPI api;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        // The intent that started this activity carries the SDK's response; passing this as the
        // handler routes that response to onResp below.
        api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		// Any code other than the three handled above, such as a send failure, gets the unknown
		// message.
		default:
			result = R.string.errcode_unknown;
			break;
		}
		// A successful share is recorded for the live player if its instance exists, otherwise for
		// the on-demand player; with neither open nothing is recorded.
		if(resp.errCode == BaseResp.ErrCode.ERR_OK)
		if(LiveAudioPlayerActivity.audioPlayInstance!=null){
			CommonDoBack.customerShare("weixin", LiveAudioPlayerActivity.audioPlayInstance.getWxContent(), LiveAudioPlayService.jjpdAudioServie.getNowPlayChannel(), "liveVideo");
		}else if(AudioPlayerActivity.audioInstance !=null){
			CommonDoBack.customerShare("weixin", AudioPlayerActivity.audioInstance.getWxContent(), AudioPlayerActivity.audioInstance.getWxVideoPID(), "audio");
		}
		// finish only schedules the close, so the Toast below, built from the application context
		// of this activity, still appears.
		WXEntryActivity.this.finish();
		Toast.makeText(this, result,Toast.LENGTH_LONG).show();
	}

}
