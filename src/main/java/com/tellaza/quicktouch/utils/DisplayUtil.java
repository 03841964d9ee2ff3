package com.tellaza.quicktouch.utils;

import android.content.Context;

/**
 * Screen measurement helpers.
 */
public class DisplayUtil {

	/**
	 * The platform's status bar height in pixels.
	 */
	public static int getStatusBarHeight(Context context) {
		return context.getResources().getDimensionPixelSize(
				context.getResources().getIdentifier("status_bar_height", "dimen", "android"));
	}
}
