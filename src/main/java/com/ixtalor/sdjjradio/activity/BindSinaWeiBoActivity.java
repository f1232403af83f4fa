/*
 * Lets the user authorise a Sina Weibo account in a WebView and takes the token from the OAuth
 * redirect. When a page load starts on REDIRECT_PATH, the fragment's access_token and uid are
 * stored on the current Customer. They are also sent to the server as a bind, and the screen
 * closes with RESULT_OK. A redirect without a token closes the screen with no result set.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.pojos.Customer;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定新浪微博：WebView打开授权页，跳转到回调页时从url中取出token
 */
public class BindSinaWeiBoActivity extends Activity {
	/**
	 * Only the path is matched, so the redirect's host and query do not matter.
	 */
	private static final String REDIRECT_PATH = "/sdJingJiRadio/jsp/weixin/liveAudio.jsp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bina_sina_weibo);
		CommonWebActivity.open(this, R.id.bind_sina_title_back, R.id.bind_sina_webView, new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Uri uri = Uri.parse(url);
				if (REDIRECT_PATH.equals(uri.getPath())) {
					// Keeps the redirect page itself from loading, since only its URL is needed.
					view.stopLoading();
					// 回调地址形如 redirect_uri#access_token=...&expires_in=...&uid=...
					Uri params = new Uri.Builder().encodedQuery(uri.getEncodedFragment()).build();
					// The fragment was rebuilt as a query so that getQueryParameter can split it
					// into name–value pairs.
					String token = params.getQueryParameter("access_token");
					if (token != null) {
						Customer customer = ApplicationHelper.getApplicationHelper().getCustomer();
						customer.setAccessToken(token);
						customer.setUid(params.getQueryParameter("uid"));
						//绑定记到服务器：我的页面、登录时据此查询，解绑与之对应
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("cls", "Weibo");
						map.put("method", "bindAccount");
						map.put("customerID", customer.getCustomerID());
						map.put("weiboType", "sina");
						map.put("accessToken", token);
						map.put("uid", customer.getUid());
						// No listener is passed, so the bind reply is not handled on this screen;
						// the token is already set locally.
						new DataLoadAsyncTask<Customer>(BindSinaWeiBoActivity.this, map, Customer.class, null, null).execute();
						setResult(RESULT_OK);
					}
					// This runs for every redirect hit, so the screen closes even when no token
					// came back.
					finish();
				}
			}
		});
	}
}
