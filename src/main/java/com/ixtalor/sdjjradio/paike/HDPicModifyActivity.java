/*
 * Shows a captured photo, scaled down from the "uri" extra. The release button opens
 * HDReleaselActivity with the bitmap, the uri, works type "pic", the activity id and the activity
 * detail. When that page returns RESULT_OK or 20, this page passes the same code and data back to
 * its own caller and closes; any other result keeps it open.
 */
package com.ixtalor.sdjjradio.paike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.utils.CommonUtils;

/**
 * 拍照后的照片预览，下一步进入发布页。
 */
public class HDPicModifyActivity extends Activity {
	private Uri uri;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_pic_modefy);
		uri = getIntent().getParcelableExtra("uri");
		// 缩小后随intent交给发布页；边长不超过400，位图才能装进 Binder 1MB 的事务
		bitmap = ImagePickerActivity.decodeFile(CommonUtils.uriToString(this, uri), 400);
		((ImageView) findViewById(R.id.viewimage)).setImageBitmap(bitmap);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.releasephoto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HDPicModifyActivity.this, HDReleaselActivity.class);
				intent.putExtra("data", bitmap);
				intent.putExtra("uri", uri);
				intent.putExtra("worksType", "pic");
				intent.putExtra("ActiveId", getIntent().getStringExtra("activityID"));
				intent.putExtra("hdDetail", getIntent().getSerializableExtra("hdDetail"));
				// onActivityResult does not check this request code; it decides by resultCode
				// alone.
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 发布成功或取消发布（20）都结束本页
		if (resultCode == RESULT_OK || resultCode == 20) {
			setResult(resultCode, data);
			finish();
		}
	}
}
