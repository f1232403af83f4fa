// Stand-in for the WeChat SDK's factory: no WeChat app; sendReq accepts a well-formed request and answers at once by starting <package>.wxapi.WXEntryActivity with the answer, which handleIntent hands to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	private static final String ERR_CODE = "wxapi_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req == null || !req.checkArgs())
					return false;
				context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE))
					return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
