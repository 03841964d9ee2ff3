package com.tellaza.quicktouch.utils;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tellaza.quicktouch.DeviceAdminAddActivity;
import com.tellaza.quicktouch.QuickTouchActivity;
import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.controller.AppInfoController;
import com.tellaza.quicktouch.fragment.FloatViewDialogFragment;
import com.tellaza.quicktouch.lock.LockManager;
import com.tellaza.quicktouch.model.AppInfo;
import com.tellaza.quicktouch.service.MenuView;
import com.tellaza.quicktouch.service.MyAccessibilityService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers: the app's preferences, the quick panel's launchers and toggles, the hidden-ball
 * notification, the ball icon and memory cleaning.
 */
public class Utils {
	/**
	 * The one preferences file (TryVerifyActivity writes "aound" into it directly).
	 */
	private static final String PREFERENCES_NAME = "float_preferences";
	/**
	 * Id of the "tap to bring QuickTouch back" notification.
	 */
	public static final int NOTIFY_ID = 1000;
	private static final String NOTIFY_CHANNEL_ID = "quicktouch";
	/**
	 * Built-in ball icon, drawable 0x7f020100 (kept by res/values/public.xml).
	 */
	private static final String DEFAULT_ICON_URI = "res:///2130837760";
	private static final String[] NOTIFY_COLORS = { "#1E88E5", "#43A047", "#E53935", "#8E24AA", "#FB8C00", "#00897B",
			"#3949AB", "#6D4C41", "#546E7A", "#D81B60" };

	// ---- preferences: one file; each key is written and read in one type ----

	private static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getPreferences(Context ctx, String key) {
		return getPreferences(ctx, key, "");
	}

	public static String getPreferences(Context ctx, String key, String def) {
		return sp(ctx).getString(key, def);
	}

	public static int getPreferences(Context ctx, String key, int def) {
		return getIntPreferences(ctx, key, def);
	}

	public static void setPreferences(Context ctx, String key, String value) {
		sp(ctx).edit().putString(key, value).commit();
	}

	public static void setPreferences(Context ctx, String key, int value) {
		sp(ctx).edit().putInt(key, value).commit();
	}

	public static int getIntPreferences(Context ctx, String key) {
		return getIntPreferences(ctx, key, 0);
	}

	public static int getIntPreferences(Context ctx, String key, int def) {
		return sp(ctx).getInt(key, def);
	}

	public static boolean getBooleanPreferences(Context ctx, String key) {
		return getBooleanPreferences(ctx, key, false);
	}

	public static boolean getBooleanPreferences(Context ctx, String key, boolean def) {
		return sp(ctx).getBoolean(key, def);
	}

	public static void setBooleanPreferences(Context ctx, String key, boolean value) {
		sp(ctx).edit().putBoolean(key, value).commit();
	}

	/**
	 * Defaults to 1f: an "alpha" not yet set means fully visible.
	 */
	public static float getFloatPreferences(Context ctx, String key) {
		return getFloatDefaultPreferences(ctx, key, 1f);
	}

	public static float getFloatDefaultPreferences(Context ctx, String key, float def) {
		return sp(ctx).getFloat(key, def);
	}

	public static void setFloatPreferences(Context ctx, String key, float value) {
		sp(ctx).edit().putFloat(key, value).commit();
	}

	public static long getLongPreferences(Context ctx, String key, long def) {
		return sp(ctx).getLong(key, def);
	}

	public static void setLongPreferences(Context ctx, String key, long value) {
		sp(ctx).edit().putLong(key, value).commit();
	}

	// ---- system ----

	public static boolean isServiceRunning(Context ctx, String serviceClassName) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClassName.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posts the notification shown while the ball is hidden; tapping it opens DeviceAdminAddActivity
	 * with "restart", which turns the ball back on.
	 */
	@SuppressWarnings("deprecation")
	public static void showNotify(NotificationManager nm, Context ctx) {
		Intent intent = new Intent(ctx, DeviceAdminAddActivity.class);
		intent.putExtra("restart", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL_ID, ctx.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(ctx, NOTIFY_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(ctx);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(ctx.getString(R.string.notify_restore)).setContentIntent(pi).setAutoCancel(true);
		// getNotification() rather than build(), which needs API 16 (minSdk is 14).
		nm.notify(NOTIFY_ID, builder.getNotification());
	}

	public static void cancleNotify(NotificationManager nm) {
		nm.cancel(NOTIFY_ID);
	}

	/**
	 * Loads the ball icon from "new_icon" / "new_icon_type" as MyIconFragment's list does: type 0 is
	 * the built-in drawable, any other type the stored URI, animations playing.
	 */
	public static void setFloatView(Context ctx, SimpleDraweeView floatIv) {
		Uri uri = Uri.parse(getIntPreferences(ctx, "new_icon_type") == 0 ? DEFAULT_ICON_URI
				: getPreferences(ctx, "new_icon"));
		floatIv.setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true)
				.setOldController(floatIv.getController()).build());
	}

	/**
	 * Launchable apps, one entry a package.
	 */
	public static List<AppInfo> getApp(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		List<AppInfo> apps = new ArrayList<AppInfo>();
		Set<String> seen = new HashSet<String>();
		for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
			String pkg = info.activityInfo.packageName;
			if (seen.add(pkg)) {
				apps.add(new AppInfo(String.valueOf(info.loadLabel(pm)), pkg, info.loadIcon(pm)));
			}
		}
		return apps;
	}

	/**
	 * Available memory in bytes.
	 */
	public static long getAvailMemory(Context ctx) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * Total memory in bytes (MemoryInfo.totalMem from API 16, /proc/meminfo before).
	 */
	public static long getTotalMemory(Context ctx) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
			return mi.totalMem;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line = reader.readLine(); // "MemTotal:   123456 kB"
			reader.close();
			return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Kills the background processes of every running app but this one, telling the listener each
	 * app's label and icon.
	 */
	public static void clearDepthMemoryData(Context ctx, ActivityManager am,
			FloatViewDialogFragment.OnTextChangeListener listener) {
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return;
		}
		PackageManager pm = ctx.getPackageManager();
		Set<String> killed = new HashSet<String>();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			for (String pkg : process.pkgList) {
				if (pkg.equals(ctx.getPackageName()) || !killed.add(pkg)) {
					continue;
				}
				am.killBackgroundProcesses(pkg);
				String label = pkg;
				Drawable icon = null;
				try {
					ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
					label = String.valueOf(pm.getApplicationLabel(info));
					icon = pm.getApplicationIcon(info);
				} catch (PackageManager.NameNotFoundException e) {
				}
				listener.onTextChange(label, icon);
			}
		}
	}

	/**
	 * A stable "#RRGGBB" banner colour for a package, picked from a palette by the name's hash.
	 */
	public static String notifyColorPackage(String packageName) {
		return NOTIFY_COLORS[(packageName.hashCode() & 0x7fffffff) % NOTIFY_COLORS.length];
	}

	/**
	 * BACK goes through the accessibility service when it is connected; otherwise (and for other
	 * keys) the key is injected through the EventHandler.
	 */
	public static void doKeyAction(Context ctx, EventHandler eventHandler, int keyCode) {
		MyAccessibilityService service = MyAccessibilityService.getInstance();
		if (keyCode == KeyEvent.KEYCODE_BACK && service != null) {
			service.doBackKeyAction();
			return;
		}
		eventHandler.sendKeyEvent(keyCode);
	}

	// ---- quick panel launchers ----

	/**
	 * Callers pass service and dialog contexts, so a new task is always asked for.
	 */
	public static void startActivity(Context ctx, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	private static boolean canStart(Context ctx, Intent intent) {
		return ctx.getPackageManager().resolveActivity(intent, 0) != null;
	}

	/**
	 * Shows the tile's current state again (tv is null when an ImageView was tapped).
	 */
	private static void refreshTile(Context ctx, TextView tv, String setting) {
		if (tv != null) {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, MenuView.getDrawableBySettings(ctx, tv, setting), null,
					null);
		}
	}

	/**
	 * Locks the screen through the device admin, or asks for the admin when it is not active.
	 */
	public static void sleepLauncher(Context ctx) {
		LockManager lockManager = new LockManager(ctx);
		if (lockManager.isActive()) {
			lockManager.mylock();
		} else {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, lockManager.getComponentName());
			startActivity(ctx, intent);
		}
	}

	public static void homeLauncher(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(ctx, intent);
	}

	/**
	 * Takes a screenshot through the accessibility service (API 28+); nothing otherwise.
	 */
	public static void screenshotLauncher(Context ctx) {
		MyAccessibilityService service = MyAccessibilityService.getInstance();
		if (service != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
		}
	}

	public static void wifiLauncher(Context ctx, TextView tv) {
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(!wm.isWifiEnabled());
		refreshTile(ctx, tv, "wifi");
	}

	/**
	 * Switches mobile data where the platform lets an app (below API 21, through the
	 * ConnectivityManager's hidden setter); otherwise opens the mobile data settings.
	 */
	public static void networkLauncher(Context ctx, TextView tv) {
		boolean done = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			try {
				ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				cm.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(cm,
						!AppInfoController.gprsIsOpenMethod(ctx));
				done = true;
			} catch (Exception e) {
			}
		}
		if (!done) {
			startActivity(ctx, new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
		}
		refreshTile(ctx, tv, "network");
	}

	public static void flashLauncher(Context ctx, Flash flash, TextView tv) {
		if (flash.getCamera() == null) {
			if (flash.open(ctx)) {
				flash.on();
			}
		} else {
			flash.off();
			flash.close();
		}
		if (tv != null) {
			MenuView.getDrawableByFlashlight(ctx, flash, tv);
		}
	}

	public static void bluetoothLauncher(Context ctx, TextView tv) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		if (adapter.isEnabled()) {
			adapter.disable();
		} else {
			adapter.enable();
		}
		refreshTile(ctx, tv, "bluetooth");
	}

	/**
	 * Apps may not write the airplane mode setting, so its settings screen is opened.
	 */
	public static void flightLauncher(Context ctx, TextView tv) {
		startActivity(ctx, new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
	}

	public static void changeIconLauncher(Context ctx, TextView tv) {
		Intent intent = new Intent(ctx, QuickTouchActivity.class);
		intent.putExtra("page", "icon");
		startActivity(ctx, intent);
	}

	public static void cameraLauncher(Context ctx, TextView tv) {
		Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		if (!canStart(ctx, intent)) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		}
		startActivity(ctx, intent);
	}

	public static void rotationLauncher(Context ctx, TextView tv) {
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
				AppInfoController.getRotationFlag(ctx) == 0 ? 1 : 0);
		refreshTile(ctx, tv, "rotation");
	}

	/**
	 * Ringer mode cycle normal -> vibrate -> silent -> normal. From API 24 leaving or entering
	 * silent needs Do Not Disturb access; without it that screen is opened.
	 */
	public static void silentLauncher(Context ctx, TextView tv) {
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		int mode = am.getRingerMode();
		int next = mode == AudioManager.RINGER_MODE_NORMAL ? AudioManager.RINGER_MODE_VIBRATE
				: mode == AudioManager.RINGER_MODE_VIBRATE ? AudioManager.RINGER_MODE_SILENT
						: AudioManager.RINGER_MODE_NORMAL;
		try {
			am.setRingerMode(next);
		} catch (SecurityException e) {
			startActivity(ctx, new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
		}
		refreshTile(ctx, tv, "silent");
	}

	public static void qtLauncher(Context ctx, TextView tv) {
		startActivity(ctx, new Intent(ctx, QuickTouchActivity.class));
	}

	/**
	 * A barcode scanner's scan screen when one is installed, the camera otherwise.
	 */
	public static void qrcodeLauncher(Context ctx, TextView tv) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		if (canStart(ctx, intent)) {
			startActivity(ctx, intent);
		} else {
			cameraLauncher(ctx, tv);
		}
	}

	public static void calculatorLauncher(Context ctx, TextView tv) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
		startActivity(ctx, intent);
	}

	public static void calendarLauncher(Context ctx, TextView tv) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
		startActivity(ctx, intent);
	}

	public static void callLauncher(Context ctx, TextView tv) {
		startActivity(ctx, new Intent(Intent.ACTION_DIAL));
	}

	public static void smsLauncher(Context ctx, TextView tv) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
		startActivity(ctx, intent);
	}
}
