package com.draterex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Usage events: logged and sent to Umeng analytics with their properties as strings. init must
 * be given the application context first.
 */
public class EventLogger {

	private static final String TAG = "EventLogger";
	/**
	 * Keeps, per event, the last day (yyyyMMdd) it was sent by logEventOncePerDay.
	 */
	private static final String PREFERENCES = "event_logger";

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * props may be null.
	 */
	public static void logEvent(String event, JSONObject props) {
		Map<String, String> map = new HashMap<String, String>();
		if (props != null) {
			Iterator<String> keys = props.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, props.optString(key));
			}
		}
		Log.d(TAG, event + " " + map);
		MobclickAgent.onEvent(sContext, event, map);
	}

	/**
	 * Sends the event only the first time it comes on a given day.
	 */
	public static void logEventOncePerDay(String event, JSONObject props) {
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		SharedPreferences preferences = sContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (today.equals(preferences.getString(event, null))) {
			return;
		}
		preferences.edit().putString(event, today).apply();
		logEvent(event, props);
	}
}
