/*
 * Runs background tasks on one shared cached pool. Idle threads are reused, each thread is named
 * "ThreadPoolUtils", and they are daemon threads, so they never keep the process alive.
 */
package com.ixtalor.sdjjradio.netutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

//后台任务线程池
public class ThreadPoolUtils {
	private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ThreadPoolUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
