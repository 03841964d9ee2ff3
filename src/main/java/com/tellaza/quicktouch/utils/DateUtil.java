package com.tellaza.quicktouch.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date conversion helpers.
 */
public class DateUtil {

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns epoch seconds (the
	 * wallpaper server's "time" paging parameter).
	 */
	public static long getTime(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime() / 1000;
	}
}
