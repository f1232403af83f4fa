/*
 * Shows the intent's URL through CommonWebActivity.open, with the close button finishing the
 * screen and each loaded page's title shown in the weibo view.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;

/**
 * 广告链接页：显示传入的url
 */
public class WeiboActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo);
		CommonWebActivity.open(this, R.id.close, R.id.webView, new CommonWebActivity.TitleClient((TextView) findViewById(R.id.weibo)));
	}
}
