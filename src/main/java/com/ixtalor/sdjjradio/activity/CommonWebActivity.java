/*
 * Loads the intent's "url" into a WebView with JavaScript on and a back button that finishes the
 * activity. open holds this setup for any layout and is shared with other screens. TitleClient
 * copies the page title into a TextView each time a page finishes loading.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;

/**
 * 网页浏览：显示传入的url（用户协议、社区网站）
 */
public class CommonWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		open(this, R.id.web_page_title_back, R.id.commonWeb_content, new TitleClient((TextView) findViewById(R.id.web_page_title_text)));
	}

	/**
	 * 页面加载完成后把网页标题显示在标题栏
	 */
	static class TitleClient extends WebViewClient {
		private final TextView titleView;

		TitleClient(TextView titleView) {
			this.titleView = titleView;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after every finished load, redirects included, so the bar shows the latest
			// page's title.
			titleView.setText(view.getTitle());
		}
	}

	/**
	 * 返回键关闭页面，WebView加载intent中的url
	 */
	static void open(final Activity activity, int backId, int webId, WebViewClient client) {
		// The activity must already have set a layout holding both ids and have been started with
		// a "url" extra.
		activity.findViewById(backId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		WebView webView = (WebView) activity.findViewById(webId);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(client);
		webView.loadUrl(activity.getIntent().getStringExtra("url"));
	}
}
