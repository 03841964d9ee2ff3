// Small working replacement for Label305's AsyncTask library (com.label305.asynctask), written from this
// project's callers; only the members the project calls.
package com.label305.asynctask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Starts AsyncTasks: onPreExecute on the calling thread, the rest on a pooled worker thread.
 */
public class AsyncTaskExecutor {
	public static final AsyncTaskExecutor DEFAULT_EXECUTOR = new AsyncTaskExecutor(Executors.newCachedThreadPool());

	private final Executor executor;

	private AsyncTaskExecutor(Executor executor) {
		this.executor = executor;
	}

	public void execute(final AsyncTask<?, ?> task) {
		task.onPreExecute();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				task.runInBackground();
			}
		});
	}
}
