/*
 * Process-wide handler for uncaught exceptions. init installs the singleton as the default handler
 * and remembers the previous one. On a crash it logs the stack trace with the thread and package
 * name, then passes the exception on.
 */
package com.ixtalor.sdjjradio.crash;

import android.content.Context;
import android.util.Log;

//未捕获异常处理：记录异常后交给系统默认处理（结束进程）
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The check keeps a second init from recording this handler as its own previous one, which
		// would loop on the next crash.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName() + " (" + context.getPackageName() + ")", ex);
		// If no handler existed before init, the exception stops here after logging.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
