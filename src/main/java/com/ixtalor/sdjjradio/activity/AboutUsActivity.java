/*
 * Shows the installed version and, on tap, compares it with the update record in
 * BaseActivity.installRecords, which this screen only reads. When the record names a higher
 * version, a dialog offers the update and starts UpdateService with the record's download address.
 * Otherwise a short toast says the app is current.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.netutils.UpdateService;
import com.ixtalor.sdjjradio.pojos.InstallRecords;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.ToaskShow;

/**
 * 关于我们：显示版本号；检查更新对比启动时服务器返回的版本信息
 */
public class AboutUsActivity extends Activity {
	/**
	 * Fallback shown as "V1.0" when the package lookup below fails.
	 */
	private String versionName = "1.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_page);
		try {
			// This is the manifest versionName string, which checkUpdate passes to
			// CommonUtils.compareVersion.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about_us_banben_version)).setText("当前版本：V" + versionName);
		findViewById(R.id.about_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.aboutUs_checkUp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUpdate(BaseActivity.installRecords);
			}
		});
	}

	private void checkUpdate(final InstallRecords records) {
		// Each of these counts as up to date: no record, no server version, or a compareVersion
		// result of zero or more. A missing record therefore never opens the dialog.
		if (records == null || records.getVerCode() == null || CommonUtils.compareVersion(versionName, records.getVerCode()) >= 0) {
			ToaskShow.showToast(this, "当前已是最新版本", Toast.LENGTH_SHORT);
			return;
		}
		CommonUtils.getBuilder(this).setTitle("系统更新").setMessage(records.getAppDescription())
				.setNegativeButton("下次再说", null)
				.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(AboutUsActivity.this, UpdateService.class);
						// UpdateService receives only the URL; the download runs there, and the
						// toast only confirms that it started.
						intent.putExtra("apkUrl", records.getAppUrl());
						startService(intent);
						ToaskShow.showToast(AboutUsActivity.this, getString(R.string.loading_start_tip), Toast.LENGTH_SHORT);
					}
				}).show();
	}
}
