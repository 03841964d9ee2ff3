package com.tellaza.quicktouch.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shared fixed-size executor for background work.
 */
public class ThreadPool {
	private static ThreadPool instance;
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// Daemon threads, so pending work never keeps a JVM (the Robolectric host) from exiting.
			Thread thread = new Thread(r, "ThreadPool");
			thread.setDaemon(true);
			return thread;
		}
	});

	private ThreadPool() {
	}

	public static synchronized ThreadPool getIntance() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
