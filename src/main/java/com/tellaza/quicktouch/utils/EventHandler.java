package com.tellaza.quicktouch.utils;

import android.app.Instrumentation;
import android.content.Context;
import android.util.Log;

/**
 * Injects key events, the fallback for keys when the accessibility service is not connected.
 */
public class EventHandler {
	private static final String TAG = EventHandler.class.getName();

	/**
	 * Callers pass their context; injecting needs none.
	 */
	public EventHandler(Context context) {
	}

	/**
	 * Sends a key down and up through Instrumentation on a background thread (it must not run on the
	 * main thread). The platform only lets an app inject into its own windows, so a key aimed at
	 * another app's window is refused and only logged.
	 */
	public void sendKeyEvent(final int keyCode) {
		ThreadPool.getIntance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					new Instrumentation().sendKeyDownUpSync(keyCode);
				} catch (RuntimeException e) {
					Log.w(TAG, "key " + keyCode + " not injected: " + e);
				}
			}
		});
	}
}
