package com.tellaza.quicktouch.widget.headsUp;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows heads-ups as windows at the top of the screen, over other apps, until cancelled or tapped.
 */
public class HeadsUpManager {

	private static HeadsUpManager instance;

	private final Context context;
	private final WindowManager windowManager;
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
		remove(id);
		View view = headsUp.customView != null ? headsUp.customView : plainView(headsUp);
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
				remove(key);
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		windowManager.addView(view, params);
		shown.put(id, view);
		if ((headsUp.defaults & Notification.DEFAULT_VIBRATE) != 0) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
		}
	}

	/** Removes every heads-up shown. */
	public void cancel() {
		while (shown.size() > 0) {
			remove(shown.keyAt(0));
		}
	}

	private void remove(int id) {
		View view = shown.get(id);
		if (view != null) {
			shown.remove(id);
			windowManager.removeView(view);
		}
	}

	/** The icon, title and text on a light card. */
	private View plainView(HeadsUp headsUp) {
		Context c = headsUp.context;
		float density = c.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		LinearLayout card = new LinearLayout(c);
		card.setGravity(Gravity.CENTER_VERTICAL);
		card.setBackgroundColor(0xFFFAFAFA);
		card.setPadding(pad, pad, pad, pad);
		if (headsUp.smallIcon != 0) {
			ImageView icon = new ImageView(c);
			icon.setImageResource(headsUp.smallIcon);
			int size = (int) (40 * density);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = pad;
			card.addView(icon, lp);
		}
		LinearLayout texts = new LinearLayout(c);
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(c);
		title.setText(headsUp.contentTitle);
		title.setTextColor(0xDE000000);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		texts.addView(title);
		TextView text = new TextView(c);
		text.setText(headsUp.contentText);
		text.setTextColor(0x8A000000);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		texts.addView(text);
		card.addView(texts);
		return card;
	}
}
