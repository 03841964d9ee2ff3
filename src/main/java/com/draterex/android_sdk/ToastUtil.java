package com.draterex.android_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's custom toast: a left icon and the message on a background, shown on the main thread
 * from any thread (activities and the floating-ball service alike). An OnFinishListener set before
 * showMessage is called once that toast's time is over.
 */
public class ToastUtil {

	/**
	 * Toast.LENGTH_SHORT lasts this long.
	 */
	private static final long SHORT_DURATION_MS = 2000;

	/**
	 * The application context given to init; ASGui also starts its screens from it.
	 */
	static Context sContext;
	private static OnFinishListener sOnFinishListener;
	private static int sLeftResourceId;
	private static int sBackGroundResourceId;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void setOnFinishListner(OnFinishListener listener) {
		sOnFinishListener = listener;
	}

	public static void setLeftResourceId(int resId) {
		sLeftResourceId = resId;
	}

	public static void setBackGroundResourceId(int resId) {
		sBackGroundResourceId = resId;
	}

	public static void showMessage(final String message) {
		final int leftResId = sLeftResourceId;
		final int backgroundResId = sBackGroundResourceId;
		final OnFinishListener listener = sOnFinishListener;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable show = new Runnable() {
			@Override
			public void run() {
				LinearLayout layout = new LinearLayout(sContext);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
						sContext.getResources().getDisplayMetrics());
				layout.setPadding(padding, padding, padding, padding);
				if (backgroundResId != 0) {
					layout.setBackgroundResource(backgroundResId);
				}
				if (leftResId != 0) {
					ImageView icon = new ImageView(sContext);
					icon.setImageResource(leftResId);
					icon.setPadding(0, 0, padding, 0);
					layout.addView(icon);
				}
				TextView text = new TextView(sContext);
				text.setText(message);
				text.setTextColor(0xFFFFFFFF);
				layout.addView(text);

				Toast toast = new Toast(sContext);
				toast.setView(layout);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
				toast.show();
				if (listener != null) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							listener.onFinish();
						}
					}, SHORT_DURATION_MS);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			mainHandler.post(show);
		}
	}

	public interface OnFinishListener {
		void onFinish();
	}
}
