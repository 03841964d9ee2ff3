package com.tellaza.quicktouch.utils;

import android.content.Context;

/**
 * Screen measurement helpers.
 */
public class DisplayUtil {

	/**
	 * The platform's status bar height in pixels, 0 when the platform has no such dimension.
	 */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
