/*
 * Downloads the APK named by the "apkUrl" extra to sdjjpd.apk in the app's external downloads
 * directory on a pool thread. Back on the main thread it either opens the package installer or
 * shows a failure toast, and then stops itself in both cases. A start without the extra stops at
 * once. Every start returns START_NOT_STICKY, so the system does not restart the service after
 * killing it.
 */
package com.ixtalor.sdjjradio.netutils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.ToaskShow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//下载 apkUrl 指向的新版本安装包，完成后打开安装界面
public class UpdateService extends Service {
	/**
	 * The download runs on a ThreadPoolUtils thread, so the install activity and the toast are
	 * posted through this main-looper handler instead.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
		if (apkUrl == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "sdjjpd.apk");
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				boolean ok = download(apkUrl, apk);
				handler.post(new Runnable() {
					public void run() {
						if (ok) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						} else {
							ToaskShow.showToast(UpdateService.this, "新版本下载失败", Toast.LENGTH_SHORT);
						}
						// stopSelf() without a startId stops the service even if a later start has
						// queued another download.
						stopSelf();
					}
				});
			}
		});
		return START_NOT_STICKY;
	}

	private boolean download(String apkUrl, File apk) {
		try {
			// Creates the downloads directory first, because FileOutputStream fails when the
			// parent directory is missing.
			apk.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200, such as 404, counts as failure before the file is opened,
			// so an earlier sdjjpd.apk is left untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			try (InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			PrintLog.printError("UpdateService", e.getMessage());
			return false;
		}
	}
}
