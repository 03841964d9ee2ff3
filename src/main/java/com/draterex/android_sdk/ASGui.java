package com.draterex.android_sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.draterex.airsigengmulti.ASEngine;
import com.tellaza.quicktouch.service.FloatView;
import com.tellaza.quicktouch.service.QuickTouchService;
import com.tellaza.quicktouch.utils.Utils;

/**
 * Entry point of the gesture screens (training, try-verify), deleting all signatures, and keeping
 * the floating ball out of the way while those screens show. Screens are started from the
 * application context given to ToastUtil.init.
 */
public class ASGui {

	private static final String TAG = "draterex_log";
	private static ASGui sharedInstance;

	public static synchronized ASGui getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ASGui();
		}
		return sharedInstance;
	}

	/**
	 * Deletes every action synchronously, so the caller can read the empty list right after.
	 */
	public void deleteAllSignatures() {
		try {
			ASEngine.getSharedInstance().deleteAllActions();
		} catch (Throwable th) {
			throw new RuntimeException(th);
		}
	}

	/**
	 * Starts the training screen for actionIndex; the listener hears its result once.
	 */
	public void showTrainingActivity(int actionIndex, OnTrainingResultListener listener) {
		TrainingActivity.sListener = listener;
		Intent intent = new Intent(ToastUtil.sContext, TrainingActivity.class);
		intent.putExtra(TrainingActivity.INDEX, actionIndex);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ToastUtil.sContext.startActivity(intent);
	}

	public void showTryVerifyActivity(int actionIndex, String action) {
		Intent intent = new Intent(ToastUtil.sContext, TryVerifyActivity.class);
		intent.putExtra(TryVerifyActivity.INDEX, actionIndex);
		intent.putExtra(TryVerifyActivity.ACTION, action);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ToastUtil.sContext.startActivity(intent);
	}

	/**
	 * mode 0 takes the floating ball out of the way, 1 brings it back. A ball the user has hidden
	 * ("opentouch" 2) stays hidden, and the user's "opentouch" choice is kept.
	 */
	public static void switchFloatView(Context context, int mode) {
		if (QuickTouchService.getInstance() == null) {
			return;
		}
		int openTouch = Utils.getIntPreferences(context, "opentouch");
		if (openTouch == 2) {
			return;
		}
		if (mode == 0) {
			FloatView.getIntance().hideView();
			// hideView records the ball as hidden by the user; put the user's value back.
			Utils.setPreferences(context, "opentouch", openTouch);
		} else {
			FloatView.getIntance().showView();
		}
	}

	/**
	 * Moves the floating ball; y is where its middle goes.
	 */
	public static void setFloatViewLocation(Context context, int x, int y) {
		if (QuickTouchService.getInstance() == null) {
			return;
		}
		FloatView.getIntance().setViewPosition(x, y);
	}

	public static void logd(String message) {
		Log.d(TAG, message);
	}

	public static void logi(String message) {
		Log.i(TAG, message);
	}

	public interface OnTrainingResultListener {
		void onResult(boolean isRetrain, boolean isImportSucceeded, ASEngine.ASAction action);
	}
}
