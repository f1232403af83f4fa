// Stand-in for Baidu mobstat's StatService (analytics): the calls are accepted and nothing is sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void setAppChannel(Context context, String channel, boolean withConfig) {
	}

	public static void setOn(Context context, int flags) {
	}

	public static void setDebugOn(boolean on) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
