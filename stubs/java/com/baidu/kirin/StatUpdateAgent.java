// Stand-in for Baidu kirin's StatUpdateAgent (update check): with no update service it answers "up to date" through the listener, on the main thread.
package com.baidu.kirin;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.kirin.objects.KirinCheckState;

public class StatUpdateAgent {
	public static void setTestMode() {
	}

	public static void checkUpdate(Context context, boolean isManual, final CheckUpdateListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.checkUpdateResponse(KirinCheckState.ALREADY_UP_TO_DATE, new HashMap<String, String>());
			}
		});
	}
}
