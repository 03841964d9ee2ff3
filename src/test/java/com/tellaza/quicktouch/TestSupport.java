package com.tellaza.quicktouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

	/** Pumps until done holds, for at most 30 s of fake time; whether it held. */
	public static boolean pumpUntil(BooleanSupplier done) {
		for (int t = 0; t < 30000 && !done.getAsBoolean(); t += 20) {
			pump(20);
		}
		return done.getAsBoolean();
	}

	/**
	 * Robolectric draws no frames: runs the main looper for millis of fake time while drawing the view a
	 * frame at a time with the frame's time, as a screen would, so that view animations and Fresco's
	 * fade-in run. The last frame.
	 */
	public static Bitmap frames(View view, long millis) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		for (long t = 0; ; t += 20) {
			ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			bitmap.eraseColor(0);
			view.draw(new Canvas(bitmap));
			if (t >= millis) {
				return bitmap;
			}
			pump(20);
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
