/*
 * Holds global values computed when the class loads: the SDK level and the external storage root,
 * plus the app's work folders under that root. Loading the class creates the paikescreen folder
 * when storage is mounted. The last method lifts the calling thread's StrictMode thread policy.
 */
package com.ixtalor.sdjjradio.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import java.io.File;

public class Constants {
	public static int SDK_VERSION = Build.VERSION.SDK_INT;
	public static int version = Build.VERSION.SDK_INT;
	/** SD卡根目录，无SD卡时为null */
	public static String SDPATH = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory().getPath() : null;
	/**
	 * When SDPATH is null, these paths begin with the text "null", so callers test SDPATH first.
	 */
	public static String HD_FILEPATH = SDPATH + "/sdjjRadio/hd/";
	public static String HD_TEMP_FILEPATH = SDPATH + "/sdjjRadio/hdtemp/";
	public static String PAIKESCREENPATH = SDPATH + "/sdjjRadio/paikescreen/";

	static {
		// Only the paikescreen folder is created here; the hd and hdtemp folders are not.
		if (SDPATH != null) new File(PAIKESCREENPATH).mkdirs();
	}

	//高版本允许主线程访问网络
	public static void solveNetWorkForHighSDK() {
		// A thread policy applies per thread, so this affects only the thread that calls it.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
