// Small working replacement for Label305's AsyncTask library (com.label305.asynctask), written from this
// project's callers; only the members the project calls.
package com.label305.asynctask;

import android.os.Handler;
import android.os.Looper;

/**
 * A task run by AsyncTaskExecutor: onPreExecute on the caller's thread, doInBackground on a worker
 * thread, then onSuccess with its result or onException with its exception on the main thread.
 */
public abstract class AsyncTask<ReturnType, E extends Exception> {

	protected void onPreExecute() {
	}

	protected abstract ReturnType doInBackground() throws E;

	protected void onSuccess(ReturnType result) {
	}

	protected void onException(E e) {
	}

	/** True when the worker thread running the task has been interrupted. */
	public boolean isCancelled() {
		return Thread.currentThread().isInterrupted();
	}

	/** Runs doInBackground on the current (worker) thread and posts the outcome to the main Looper. */
	void runInBackground() {
		Handler main = new Handler(Looper.getMainLooper());
		try {
			final ReturnType result = doInBackground();
			main.post(new Runnable() {
				@Override
				public void run() {
					onSuccess(result);
				}
			});
		} catch (final Exception e) {
			main.post(new Runnable() {
				@Override
				public void run() {
					deliverException(e);
				}
			});
		}
	}

	/** A RuntimeException is not the task's declared E: it is rethrown on the main thread. */
	@SuppressWarnings("unchecked")
	private void deliverException(Exception e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		onException((E) e);
	}
}
