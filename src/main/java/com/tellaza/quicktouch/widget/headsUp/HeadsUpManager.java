/*
 * Keeps one process-wide manager that puts each heads-up's custom view into its own window at the
 * top of the screen, keyed by the caller's id. notify first drops any window under that id. It
 * then wires the view's tap to send the content intent and drop the window, adds the window,
 * records it, and vibrates if DEFAULT_VIBRATE is set. cancel and the tap both go through remove,
 * so the map of shown views and the window manager stay in step.
 */
package com.tellaza.quicktouch.widget.headsUp;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows heads-ups as windows at the top of the screen, over other apps, until cancelled or tapped.
 */
public class HeadsUpManager {

	/**
	 * Created on the first getInstant call and kept for the process; later calls ignore the
	 * context they pass.
	 */
	private static HeadsUpManager instance;

	/**
	 * The application context, so the singleton holds on to no activity.
	 */
	private final Context context;
	private final WindowManager windowManager;
	/**
	 * Views now in windows, by id; an id is in here exactly while its view is added to the window
	 * manager.
	 */
	private final SparseArray<View> shown = new SparseArray<View>();

	private HeadsUpManager(Context context) {
		this.context = context.getApplicationContext();
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized HeadsUpManager getInstant(Context context) {
		if (instance == null) {
			instance = new HeadsUpManager(context);
		}
		return instance;
	}

	/** Shows the heads-up, replacing the one shown under the same id; nothing is posted. */
	public void notify(int id, HeadsUp headsUp) {
		// Drops the old window first, so one id never holds two windows; it does nothing when
		// nothing is shown under that id.
		remove(id);
		View view = headsUp.customView;
		final int key = id;
		final PendingIntent contentIntent = headsUp.contentIntent;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contentIntent != null) {
					try {
						contentIntent.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				}
				// The window goes whether or not the intent could be sent.
				remove(key);
			}
		});
		// Full width and as tall as the view, drawn over other apps; FLAG_NOT_FOCUSABLE with
		// FLAG_NOT_TOUCH_MODAL lets keys, and touches outside the window, reach what is below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		windowManager.addView(view, params);
		shown.put(id, view);
		// Vibrates for 300 ms only when the DEFAULT_VIBRATE bit is set: DEFAULT_ALL includes it,
		// DEFAULT_SOUND alone does not.
		if ((headsUp.defaults & Notification.DEFAULT_VIBRATE) != 0) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
		}
	}

	/** Removes every heads-up shown. */
	public void cancel() {
		// Always takes the first key, since each remove shrinks the array; the loop ends once it
		// is empty.
		while (shown.size() > 0) {
			remove(shown.keyAt(0));
		}
	}

	private void remove(int id) {
		View view = shown.get(id);
		// Unknown ids do nothing, so a second cancel or tap for the same id has no effect.
		if (view != null) {
			shown.remove(id);
			windowManager.removeView(view);
		}
	}
}
