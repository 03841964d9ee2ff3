/*
 * Checks the quick panel that the floating ball opens. A service is started before each test, the
 * ball is tapped once, then slots are tapped and the results are read: system state through
 * Robolectric shadows, started intents, tile drawables and accessibility global actions. Slot
 * contents come from preferences such as panel_first_left_top, panel_second_left_top,
 * panel_second_bottom and third_item1, which tests set before calling openPanel. openPanel finds
 * the ball among the window manager's views, taps it and returns the latest dialog after asserting
 * that it shows. nextStarted takes intents one at a time from the application's started-activity
 * queue.
 */
package com.tellaza.quicktouch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tellaza.quicktouch.QuickTouchActivity;
import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.TestSupport;
import com.tellaza.quicktouch.utils.Flash;
import com.tellaza.quicktouch.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The quick panel a single tap on the floating ball opens, its slots and sub-panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickPanelTest {

	private Application app;
	private ServiceController<QuickTouchService> service;

	@Before
	public void startBall() {
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(QuickTouchService.class).create().startCommand(0, 1);
		// Pumps for 100 ms so the service has added its ball window before any test looks for it.
		TestSupport.pump(100);
	}

	@After
	public void stopBall() {
		// A panel closed last hands its dismissal to the ball while the service still runs.
		TestSupport.pump(100);
		service.destroy();
	}

	private List<View> windows() {
		// Every view added through the window manager so far: the ball, and any banner such as the
		// booster's.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** A single tap on the ball, as the user gives it; returns the panel it shows. */
	private Dialog openPanel() {
		View ball = null;
		// Keeps the last window that holds floatIv; if none holds it, ball stays null and the
		// touch below throws.
		for (View v : windows()) {
			if (v.findViewById(R.id.floatIv) != null) {
				ball = v;
			}
		}
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart; the 400 ms pump lets whatever the tap
		// schedules run before the dialog is read.
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		TestSupport.pump(400);
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		return panel;
	}

	private static View click(Dialog panel, int id) {
		View v = panel.findViewById(id);
		v.performClick();
		TestSupport.pump(60);
		return v;
	}

	private static int tile(View tv) {
		// Index 1 of the compound drawables is the top one; the test compares the resource id it
		// was created from.
		return shadowOf(((TextView) tv).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** Drags the slider's thumb to its right end. */
	private static void slideToEnd(View slider) {
		long t = SystemClock.uptimeMillis();
		// There are no move events: the thumb jumps from x 1 to the slider's full width.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, slider.getWidth(), 5, 0));
	}

	private Intent nextStarted() {
		// Each call takes the next recorded intent off the queue, or null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void singleTapShowsPanelWithNineDefaultSlots() {
		Dialog panel = openPanel();
		int[] ids = { R.id.tvQuick1, R.id.tvQuick2, R.id.tvQuick3, R.id.tvQuick4, R.id.tvQuick5, R.id.tvQuick6,
				R.id.tvQuick7, R.id.tvQuick8, R.id.tvQuick9 };
		// Labels pair with ids by index, so tvQuick6 is the switch_setting slot, which opens the
		// second page used below.
		int[] labels = { R.string.recent_apps, R.string.lock, R.string.notification, R.string.changyong,
				R.string.controlcenter, R.string.switch_setting, R.string.return_action, R.string.home, R.string.camera };
		for (int i = 0; i < ids.length; i++) {
			TextView slot = panel.findViewById(ids[i]);
			assertEquals(app.getString(labels[i]), slot.getText().toString());
			assertEquals(View.VISIBLE, slot.getVisibility());
		}
		assertEquals(View.VISIBLE, panel.findViewById(R.id.search).getVisibility());
	}

	@Test
	public void togglesChangeSystemStateAndTheirTile() {
		Utils.setPreferences(app, "panel_first_left_top", "silent");
		Utils.setPreferences(app, "panel_second_bottom", "rotation");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi off, Bluetooth off and the normal ringer are set first, so each tap below has a
		// known starting state.
		wifi.setWifiEnabled(false);
		BluetoothAdapter.getDefaultAdapter().disable();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Dialog panel = openPanel();

		// The first tap moves the ringer from normal to vibrate, and the second from vibrate to
		// silent, each with its own tile.
		View silent = click(panel, R.id.tvQuick1);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.tile_ringer_mode_vibrate_selected, tile(silent));
		click(panel, R.id.tvQuick1);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(R.drawable.tile_ringer_mode_silient_selected, tile(silent));

		click(panel, R.id.tvQuick6);
		// Before the tap the Wi-Fi tile shows the plain drawable, because Wi-Fi was turned off
		// above.
		assertEquals(R.drawable.tile_wifi, tile(panel.findViewById(R.id.tvSecondQuick1)));
		View wifiTile = click(panel, R.id.tvSecondQuick1);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.tile_wifi_selected, tile(wifiTile));
		View bluetooth = click(panel, R.id.tvSecondQuick6);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(R.drawable.tile_bluetooth_selected, tile(bluetooth));
		// tvSecondQuick8 is the slot set through panel_second_bottom; a value of 1 means rotation
		// is on.
		View rotation = click(panel, R.id.tvSecondQuick8);
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
		assertEquals(R.drawable.tile_screen_rotation_selected, tile(rotation));
		// Two taps turn the light on and off, and the panel stays open through both.
		View flash = click(panel, R.id.tvSecondQuick3);
		assertEquals(R.drawable.tile_flashlight_selected, tile(flash));
		click(panel, R.id.tvSecondQuick3);
		assertEquals(R.drawable.tile_flashlight, tile(flash));
		assertTrue(panel.isShowing());
		// Back closes the panel with the light on: the light goes out with it.
		click(panel, R.id.tvSecondQuick3);
		// Reads the panel's private field named "flash" by reflection, so renaming it breaks this
		// test; the camera is taken while the light is on.
		Camera camera = ((Flash) ReflectionHelpers.getField(panel, "flash")).getCamera();
		panel.onBackPressed();
		TestSupport.pump(60);
		assertFalse(panel.isShowing());
		// Closing the panel released the camera that held the light on.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void launchersStartTheirScreens() {
		// No camera or scanner app is installed here: both fall back to the capture intent.
		String[][] first = { { "home", Intent.ACTION_MAIN, Intent.CATEGORY_HOME },
				{ "camera", MediaStore.ACTION_IMAGE_CAPTURE, null }, { "qrcode", MediaStore.ACTION_IMAGE_CAPTURE, null },
				{ "systemsetting", Settings.ACTION_SETTINGS, null },
				{ "calculator", Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR },
				{ "calendar", Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR },
				{ "call", Intent.ACTION_DIAL, null },
				{ "sms", Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING },
				{ "lock", DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, null } };
		// Each launcher goes in slot 1 of a new panel; the first argument of each assert names the
		// failing case.
		for (String[] c : first) {
			Utils.setPreferences(app, "panel_first_left_top", c[0]);
			Dialog panel = openPanel();
			click(panel, R.id.tvQuick1);
			Intent started = nextStarted();
			assertEquals(c[0], c[1], started.getAction());
			// Checks the category only for the rows that give one.
			assertTrue(c[0], c[2] == null || started.hasCategory(c[2]));
			assertFalse(c[0], panel.isShowing());
		}
		String[][] second = { { "network", Settings.ACTION_DATA_ROAMING_SETTINGS },
				{ "gprs", Settings.ACTION_LOCATION_SOURCE_SETTINGS },
				{ "flight", Settings.ACTION_AIRPLANE_MODE_SETTINGS } };
		for (String[] c : second) {
			Utils.setPreferences(app, "panel_second_left_top", c[0]);
			Dialog panel = openPanel();
			// These slots sit on the second page, reached through tvQuick6; the panel is dismissed
			// by hand afterwards.
			click(panel, R.id.tvQuick6);
			click(panel, R.id.tvSecondQuick1);
			assertEquals(c[0], c[1], nextStarted().getAction());
			panel.dismiss();
		}
		Dialog panel = openPanel();
		click(panel, R.id.tvQuick6);
		// With no panel_second_bottom stored, tvSecondQuick8 opens the launcher on its icon page.
		click(panel, R.id.tvSecondQuick8);
		Intent icons = nextStarted();
		assertEquals(QuickTouchActivity.class.getName(), icons.getComponent().getClassName());
		assertEquals("icon", icons.getStringExtra("page"));
		panel.dismiss();
		// tvQuick5, the control-centre slot, opens the launcher activity.
		click(openPanel(), R.id.tvQuick5);
		assertEquals(QuickTouchActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void systemKeysGoThroughTheAccessibilityService() {
		ServiceController<MyAccessibilityService> a11y = Robolectric.buildService(MyAccessibilityService.class).create();
		// The connection callback is called by hand, because building the service does not connect
		// it.
		a11y.get().onServiceConnected();
		try {
			// With the default slots these taps are recents, notifications and back; the last slot
			// 1 tap is a screenshot.
			click(openPanel(), R.id.tvQuick1);
			click(openPanel(), R.id.tvQuick3);
			click(openPanel(), R.id.tvQuick7);
			Utils.setPreferences(app, "panel_first_left_top", "screenshot");
			click(openPanel(), R.id.tvQuick1);
			// Pumps another 400 ms after the screenshot tap before the recorded actions are read.
			TestSupport.pump(400);
			// The list must match in order, one global action for each tap.
			assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS,
					AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_BACK,
					AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT),
					shadowOf(a11y.get()).getGlobalActionsPerformed());
		} finally {
			// The finally block destroys the accessibility service even when an assert fails.
			a11y.destroy();
		}
	}

	@Test
	public void favouritesPickLaunchAndClearAnApp() {
		// A favourite whose app is gone keeps the empty look and opens the picker again.
		Utils.setPreferences(app, "third_item1", "com.gone.app");
		Dialog panel = openPanel();
		// tvQuick4, the slot labelled with R.string.changyong by default, shows the favourite
		// slots.
		click(panel, R.id.tvQuick4);
		View slot = panel.findViewById(R.id.ivThirdQuick1);
		slot.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker is a new dialog, not the panel itself.
		assertTrue(picker != panel && picker.isShowing());
		String label = app.getString(R.string.app_name);
		// A search typed while the apps load looks through them once they are in.
		EditText search = picker.findViewById(R.id.searchEditText);
		// One letter is typed, then 1000 ms pass, then a second letter, then 200 ms before the row
		// is looked up.
		search.setText(label.substring(0, 1));
		TestSupport.pump(1000);
		search.setText(label.substring(0, 2));
		TestSupport.pump(200);
		TextView row = TestSupport.findText(picker.getWindow().getDecorView(), label);
		((View) row.getParent()).performClick();
		assertFalse(picker.isShowing());
		// Choosing the row stores this app's own package in the slot.
		assertEquals(app.getPackageName(), Utils.getPreferences(app, "third_item1"));

		slot.performClick();
		// A filled slot launches its app.
		assertEquals(app.getPackageName(), nextStarted().getComponent().getPackageName());
		// A long press empties the slot again.
		slot.performLongClick();
		assertEquals("", Utils.getPreferences(app, "third_item1"));
		click(panel, R.id.ivThirdQuick5);
		// ivThirdQuick5 goes back to the first layout.
		assertEquals(View.VISIBLE, panel.findViewById(R.id.layout_first).getVisibility());
	}

	@Test
	public void voiceAndBrightnessSlidersChangeTheSystem() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Music volume 1, brightness 130 and manual brightness mode are set first, so each slider
		// has a known start.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 130);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Utils.setPreferences(app, "panel_first_left_top", "voice");
		Dialog panel = openPanel();
		click(panel, R.id.tvQuick1);
		slideToEnd(panel.findViewById(R.id.musicSlider));
		// Sliding to the end sets the music stream to its maximum.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		click(panel, R.id.backBtn);

		click(panel, R.id.tvQuick6);
		click(panel, R.id.tvSecondQuick9);
		// With system brightness at 130, the slider is expected to read 100 before it is moved.
		assertEquals(100, ((com.tellaza.quicktouch.widget.Slider) panel.findViewById(R.id.brightSlider)).getValue());
		slideToEnd(panel.findViewById(R.id.brightSlider));
		// Sliding to the end writes 255 to the system brightness.
		assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
		// The checkbox switches to automatic brightness and disables the slider.
		click(panel, R.id.brightCb);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
		assertFalse(panel.findViewById(R.id.brightSlider).isEnabled());
	}

	@Test
	public void boosterKillsBackgroundAppsAndShowsFreedMemory() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// A fake background process, with pid 99 and package com.other.
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other", 99,
				new String[] { "com.other" });
		shadowOf(am).setProcesses(Arrays.asList(other));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Shifting by 20 multiplies by 1,048,576: 3000 MiB total and 1000 MiB free.
		memory.totalMem = 3000L << 20;
		memory.availMem = 1000L << 20;
		shadowOf(am).setMemoryInfo(memory);
		Utils.setPreferences(app, "panel_first_left_top", "booster");
		View booster = openPanel().findViewById(R.id.tvQuick1);
		booster.performClick();
		// Free memory is raised to 1200 MiB after the tap, so the freed amount is 1200 − 1000 =
		// 200 MiB, as formatted below.
		memory.availMem = 1200L << 20;
		shadowOf(am).setMemoryInfo(memory);
		TestSupport.pump(1000);
		// The shadow records the package last passed to killBackgroundProcesses.
		assertEquals("com.other", shadowOf(am).getBackgroundPackage());
		String freed = app.getString(R.string.clear_success, Formatter.formatFileSize(app, 200L << 20));
		TextView banner = null;
		for (View v : windows()) {
			// Keeps the first window that shows the freed-memory text.
			banner = banner != null ? banner : TestSupport.findText(v, freed);
		}
		assertNotNull(banner);
	}

	@Test
	public void searchBoxStartsAWebSearch() {
		Dialog panel = openPanel();
		EditText search = panel.findViewById(R.id.searchEt);
		search.setText("quick touch");
		// The search editor action starts a web search with the typed text as its query and closes
		// the panel.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent started = nextStarted();
		assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
		assertEquals("quick touch", started.getStringExtra(SearchManager.QUERY));
		assertFalse(panel.isShowing());
	}
}
