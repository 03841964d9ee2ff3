/*
 * Drives the camera flash as a torch through the legacy Camera API. open must come first: it takes
 * the default camera and records its current flash mode. on and off switch torch mode and preview
 * on that camera. close restores the recorded mode and releases the camera. These four are
 * synchronized on the instance, and on, off and close do nothing while no camera is held. A
 * RuntimeException in open shows a toast and returns false.
 */
package com.tellaza.quicktouch.utils;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.widget.Toast;

import com.tellaza.quicktouch.R;

public class Flash {
	private Camera camera = null;
	private Camera.Parameters cameraParameters;
	private String previousFlashMode = null;

	private Handler uiHandler = null;

	public synchronized boolean open(final Context mContext) {
		// The handler binds to the calling thread's looper, so the error toast is posted to that
		// thread.
		uiHandler = new Handler();
		try {
			camera = Camera.open();
			if (camera != null) {
				cameraParameters = camera.getParameters();
				previousFlashMode = cameraParameters.getFlashMode();
			}
			// A camera without flash support reports a null mode; OFF then gives close a mode to
			// restore.
			if (previousFlashMode == null)
				previousFlashMode = Camera.Parameters.FLASH_MODE_OFF;
			return true;
		} catch (RuntimeException e) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.flash_error),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		return false;
	}

	public synchronized void close() {
		if (camera != null) {
			try {
				cameraParameters.setFlashMode(previousFlashMode);
				camera.setParameters(cameraParameters);
			} catch (RuntimeException e) {
			} finally {
				// Released even when the mode can't be restored, so other apps can open the camera.
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * 打开闪光灯
	 */
	public synchronized void on() {
		if (camera != null) {
			try {
				cameraParameters
						.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(cameraParameters);
				camera.startPreview();
			} catch (RuntimeException e) {
			}
		}
	}

	/**
	 * 关闭闪光灯
	 */
	public synchronized void off() {
		if (camera != null) {
			try {
				camera.stopPreview();
				cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(cameraParameters);
			} catch (RuntimeException e) {
			}
		}
	}

	public Camera getCamera() {
		return camera;
	}
}
