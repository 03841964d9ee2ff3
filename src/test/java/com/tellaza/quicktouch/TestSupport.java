package com.tellaza.quicktouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Shared test steps: pumping the main looper, starting visible activities, finding shown texts. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper for millis of fake time, letting background threads (loopj, Fresco) deliver. */
	public static void pump(long millis) {
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Creates, starts and resumes the activity and makes its window app-visible (Fresco attaches then). */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		pump(100);
		return controller.get();
	}

	/** ContentFragmentActivity with the given "action" extra, as QuickTouchActivity opens it. */
	public static ContentFragmentActivity content(String action) {
		Intent intent = new Intent().putExtra("action", action);
		return start(ContentFragmentActivity.class, intent);
	}

	/** The first visible TextView (or subclass) under root whose text equals text, or null. */
	public static TextView findText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
