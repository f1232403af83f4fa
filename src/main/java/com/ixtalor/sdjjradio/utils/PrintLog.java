package com.ixtalor.sdjjradio.utils;

import android.util.Log;

/**
 * The app's log calls: info, error and debug, each safe for a null message.
 */
public class PrintLog {

	public static void printInfor(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void printError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printDebug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
