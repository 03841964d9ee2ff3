/*
 * Stateless static wrappers over the platform's system services and settings, so the panel can
 * read or change device state without holding any managers itself. Each call fetches what it needs
 * from the Context or AudioManager it is given. Settings reads pass a default, so a missing key
 * gives that default instead of throwing. Actions through MyAccessibilityService depend on its
 * getInstance() being non-null at the moment of the call. Launches go through Utils.startActivity.
 */
package com.tellaza.quicktouch.controller;

import android.accessibilityservice.AccessibilityService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tellaza.quicktouch.model.AppInfo;
import com.tellaza.quicktouch.service.MyAccessibilityService;
import com.tellaza.quicktouch.utils.StringUtils;
import com.tellaza.quicktouch.utils.Utils;

/**
 * Static reads and changes of system state (volumes, brightness, radios, settings screens, apps)
 * for the quick panel.
 */
public class AppInfoController {
	/**
	 * Used by the warning that openNotify logs when the reflective expand fails.
	 */
	private static final String TAG = AppInfoController.class.getName();

	public static void openLocationSetting(Context ctx) {
		Utils.startActivity(ctx, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	public static void openSystemSetting(Context ctx) {
		Utils.startActivity(ctx, new Intent(Settings.ACTION_SETTINGS));
	}

	/**
	 * Shows the recent apps through the accessibility service; does nothing while it is not
	 * connected.
	 */
	public static void openRecentlyApp() {
		MyAccessibilityService service = MyAccessibilityService.getInstance();
		if (service != null) {
			service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
		}
	}

	/**
	 * Expands the notification shade: through the accessibility service when connected, otherwise
	 * through the status bar service (needs EXPAND_STATUS_BAR).
	 */
	public static void openNotify(Context ctx) {
		MyAccessibilityService service = MyAccessibilityService.getInstance();
		if (service != null) {
			service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
			return;
		}
		try {
			// The status bar service is of a hidden class, so its expand method is looked up by
			// name; any failure, including a null service or a missing permission, is caught below
			// and only logged.
			Object statusBar = ctx.getSystemService("statusbar");
			// The code calls expandNotificationsPanel on API 17 and later and expand on older
			// releases.
			String method = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "expandNotificationsPanel" : "expand";
			statusBar.getClass().getMethod(method).invoke(statusBar);
		} catch (Exception e) {
			Log.w(TAG, "status bar not expanded: " + e);
		}
	}

	/**
	 * Each volume getter returns {max, current} of its stream.
	 */
	public static int[] getStreamRingVolume(AudioManager am) {
		return getStreamVolume(am, AudioManager.STREAM_RING);
	}

	public static int[] getStreamMusicVolume(AudioManager am) {
		return getStreamVolume(am, AudioManager.STREAM_MUSIC);
	}

	public static int[] getStreamAlarmVolume(AudioManager am) {
		return getStreamVolume(am, AudioManager.STREAM_ALARM);
	}

	public static int[] getStreamVoiceVolume(AudioManager am) {
		return getStreamVolume(am, AudioManager.STREAM_VOICE_CALL);
	}

	private static int[] getStreamVolume(AudioManager am, int streamType) {
		// Max comes first and current second; for example, a music stream with a max of 15 at
		// level 7 gives {15, 7}.
		return new int[] { am.getStreamMaxVolume(streamType), am.getStreamVolume(streamType) };
	}

	public static void setStreamVolume(int streamType, AudioManager am, int value) {
		// Flags 0 means no volume UI is shown and no sound is played on the change.
		am.setStreamVolume(streamType, value, 0);
	}

	/**
	 * System screen brightness, 0-255.
	 */
	public static int getSysScreenBrightness(Context ctx) {
		// A missing setting reads as 0.
		return Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
	}

	public static void setSysScreenBrightness(Context ctx, int brightness) {
		// Writing Settings.System needs the WRITE_SETTINGS permission.
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
	}

	/**
	 * Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL (0) or _AUTOMATIC (1).
	 */
	public static int getBrightnessMode(Context ctx) {
		// A missing key reads as manual mode.
		return Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static void setBrightnessMode(Context ctx, int mode) {
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}

	public static boolean getWifiState(Context ctx) {
		// The application context is used so that the WifiManager does not hold on to an activity.
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// A null manager reads as Wi-Fi off.
		return wm != null && wm.isWifiEnabled();
	}

	/**
	 * Whether mobile data is switched on: TelephonyManager from API 26, before that the
	 * ConnectivityManager's hidden getter.
	 */
	public static boolean gprsIsOpenMethod(Context ctx) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API 26 on, the public TelephonyManager call is used.
			return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The hidden getter is called by reflection, and any failure (no such method, no
			// permission) reads as data off.
			return (Boolean) cm.getClass().getMethod("getMobileDataEnabled").invoke(cm);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean checkBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without a Bluetooth adapter reads as off.
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Settings.System.ACCELEROMETER_ROTATION: 0 = auto-rotate off.
	 */
	public static int getRotationFlag(Context ctx) {
		// A missing key gives 0, which is the same as auto-rotate off.
		return Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	public static int getRingerMode(AudioManager am) {
		// Returns one of AudioManager.RINGER_MODE_SILENT, RINGER_MODE_VIBRATE or
		// RINGER_MODE_NORMAL.
		return am.getRingerMode();
	}

	@SuppressWarnings("deprecation")
	public static boolean isAirModeOn(Context ctx) {
		// From API 17 the airplane flag is stored in Settings.Global; older releases keep it in
		// Settings.System. In both cases any nonzero value counts as on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		return Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static boolean checkGps(Context ctx) {
		// Only the GPS provider is checked, not network location.
		return ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * True when pkg is set and has a launch activity.
	 */
	public static boolean checkBrowser(Context ctx, String pkg) {
		// An empty pkg gives false before PackageManager is asked.
		return !StringUtils.isEmpty(pkg) && ctx.getPackageManager().getLaunchIntentForPackage(pkg) != null;
	}

	/**
	 * Called only for a package checkBrowser found launchable.
	 */
	public static void openApp(Context ctx, String pkg) {
		// getLaunchIntentForPackage returns null for a package with no launch activity, which is
		// why checkBrowser must pass first.
		Utils.startActivity(ctx, ctx.getPackageManager().getLaunchIntentForPackage(pkg));
	}

	/**
	 * The installed app pkg, or null when it is not installed.
	 */
	public static AppInfo findApp(Context ctx, String pkg) {
		PackageManager pm = ctx.getPackageManager();
		try {
			// Flag 0 asks for no extra metadata; NameNotFoundException means the package is not
			// installed.
			ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
			// String.valueOf turns the CharSequence label into a String.
			return new AppInfo(String.valueOf(pm.getApplicationLabel(info)), pkg, pm.getApplicationIcon(info));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
