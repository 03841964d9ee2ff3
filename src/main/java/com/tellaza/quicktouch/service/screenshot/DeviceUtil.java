/*
 * Vibrates the device for a given time, doing nothing when the context is null or the duration is
 * not positive.
 */
package com.tellaza.quicktouch.service.screenshot;

import android.content.Context;
import android.os.Vibrator;

public class DeviceUtil {

	public static void vibrate(Context context, long milliseconds) {
		
		if (context == null || milliseconds <= 0)
			return;
		
		Vibrator vib = (Vibrator) context.getApplicationContext()
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
