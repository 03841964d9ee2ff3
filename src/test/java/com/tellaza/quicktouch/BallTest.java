/*
 * Robolectric tests that drive the floating ball through the app's real screens and service. They
 * cover the main screen's three switches and their stored choices, dragging and docking, hiding
 * the ball on the drag target and bringing it back, icon size, alpha and reloading, rotation,
 * double-tap actions and the device-admin lock. Helpers start the service as the system would,
 * find the ball among the windows added over other apps, and feed it touch events built at screen
 * coordinates, with TestSupport.pump letting delayed steps run. Native graphics mode lets centre
 * read real pixels.
 */
package com.tellaza.quicktouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tellaza.quicktouch.service.LockBrocast;
import com.tellaza.quicktouch.service.MyAccessibilityService;
import com.tellaza.quicktouch.service.QuickTouchService;
import com.tellaza.quicktouch.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's switches, the floating ball, its double tap and the lock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BallTest {

	/**
	 * The test application; preferences written here are what the service and screens read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by startBall; the teardown destroys it if it is still running.
	 */
	private ServiceController<QuickTouchService> service;
	private ServiceController<MyAccessibilityService> a11y;
	/**
	 * Down time of the current gesture, so the moves and the up carry the same one as their down.
	 */
	private long downTime;

	@After
	public void stopServices() {
		// FloatView and both services keep static instances: end them as the system would.
		if (service != null && QuickTouchService.getInstance() != null) {
			// A test that already destroyed the service leaves getInstance null, so it is not
			// destroyed twice.
			service.destroy();
		}
		if (a11y != null) {
			a11y.destroy();
		}
	}

	@Test
	public void mainScreenSwitchesStartAndStopTheBallAndKeepBootAndDock() {
		QuickTouchActivity activity = TestSupport.start(QuickTouchActivity.class, null);
		View root = activity.getWindow().getDecorView();
		for (String label : new String[] { "Floating ball", "Start at boot", "Dock to the screen edge" }) {
			assertNotNull(label, TestSupport.findText(root, label));
		}
		// First tap: the switch starts the service and stores 1 under opentouch; startBall then
		// runs the service from that very intent.
		activity.findViewById(R.id.openIv).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(QuickTouchService.class.getName(), started.getComponent().getClassName());
		assertEquals(1, Utils.getIntPreferences(app, "opentouch"));
		View ball = startBall(started);
		assertEquals(View.VISIBLE, ball.getVisibility());

		// Second tap stops it and stores 2; destroying it by hand, as the system would after a
		// stop, must take the ball's window away.
		activity.findViewById(R.id.openIv).performClick();
		assertEquals(QuickTouchService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(2, Utils.getIntPreferences(app, "opentouch"));
		service.destroy();
		assertTrue(windows().isEmpty());

		// "Start at boot" stores 2 for on, 1 for off; the choice is what the screen shows when it opens again.
		activity.findViewById(R.id.openKaijiIv).performClick();
		assertEquals(2, Utils.getIntPreferences(app, "boot_open"));
		activity.findViewById(R.id.openKaijiIv).performClick();
		assertEquals(1, Utils.getIntPreferences(app, "boot_open"));
		// Reopening the screen leaves the stored value as it is, and the switch shows off from it,
		// read from the ToggleButton's private field.
		QuickTouchActivity again = TestSupport.start(QuickTouchActivity.class, null);
		assertEquals(1, Utils.getIntPreferences(app, "boot_open"));
		assertFalse((Boolean) ReflectionHelpers.getField(again.findViewById(R.id.openKaijiIv), "toggleOn"));
		// Docking runs the other way round: the first tap stores 1, which is on, the second 2.
		activity.findViewById(R.id.arroundIv).performClick();
		assertEquals(1, Utils.getIntPreferences(app, "aound"));
		activity.findViewById(R.id.arroundIv).performClick();
		assertEquals(2, Utils.getIntPreferences(app, "aound"));
	}

	@Test
	public void dragIsPulledBackOrDockedAndThePositionSurvivesARestart() {
		// Screen width in pixels, for the right edge the ball docks to.
		int width = app.getResources().getDisplayMetrics().widthPixels;
		View ball = startBall(null);
		// The ball's own width: docked right, its x is width - size.
		int size = ball.getWidth();
		// Without docking, a ball dragged past the left edge is pulled back to x 0.
		drag(ball, -40, 300);
		assertEquals(0, params(ball).x);
		assertEquals(300, params(ball).y);
		// Docking on: dropped in the right half, the ball slides to the right edge.
		Utils.setPreferences(app, "aound", 1);
		// Dropped 20 px right of the middle, so it docks right; the position is then stored as
		// "x,y" of the docked place.
		drag(ball, width / 2 + 20, 360);
		assertEquals(width - size, params(ball).x);
		assertEquals(360, params(ball).y);
		assertEquals((width - size) + ",360", Utils.getPreferences(app, "position"));

		// A fresh start must read that stored place back.
		service.destroy();
		assertTrue(windows().isEmpty());
		ball = startBall(null);
		assertEquals(width - size, params(ball).x);
		assertEquals(360, params(ball).y);
	}

	@Test
	public void dragOntoTheTargetHidesTheBallUntilTheNotificationOrTheLauncherSwitchBringsItBack() throws Exception {
		View ball = startBall(null);
		// The hidden ball must leave a notification under Utils.NOTIFY_ID.
		hideOnTarget(ball);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(Utils.NOTIFY_ID);
		assertNotNull(notification);

		// Sending its intent opens DeviceAdminAddActivity; setting that activity up starts the
		// service again.
		notification.contentIntent.send();
		Intent tapped = shadowOf(app).getNextStartedActivity();
		assertEquals(DeviceAdminAddActivity.class.getName(), tapped.getComponent().getClassName());
		Robolectric.buildActivity(DeviceAdminAddActivity.class, tapped).setup();
		// The start is only recorded, so its intent is delivered here to the running service; that
		// command must show the ball, clear the notification and store opentouch 1.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		TestSupport.pump(100);
		assertEquals(View.VISIBLE, ball.getVisibility());
		assertNull(shadowOf(nm).getNotification(Utils.NOTIFY_ID));
		assertEquals(1, Utils.getIntPreferences(app, "opentouch"));

		hideOnTarget(ball);
		// Second way back: while the ball is hidden the main screen shows the ball switch off, and
		// turning it on sends a start that shows the ball again.
		QuickTouchActivity launcher = TestSupport.start(QuickTouchActivity.class, null);
		assertFalse((Boolean) ReflectionHelpers.getField(launcher.findViewById(R.id.openIv), "toggleOn"));
		launcher.findViewById(R.id.openIv).performClick();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		TestSupport.pump(100);
		assertEquals(View.VISIBLE, ball.getVisibility());
		assertNull(shadowOf(nm).getNotification(Utils.NOTIFY_ID));
		assertEquals(1, Utils.getIntPreferences(app, "opentouch"));
	}

	@Test
	public void theTargetShowsForADragTheBallFollowsStaysWhileHeldAndGoesWhenLetGoAway() {
		View ball = startBall(null);
		// The window's place before the drag; each touch below is offset by where the window is at
		// that moment.
		int x = params(ball).x, y = params(ball).y;
		// Each touch lands on the ball where the finger is on the screen less where the ball's window is.
		for (int i = 0; i <= 4; i++) {
			// A down and then four moves of 10 px each, 40 px in all diagonally, so the ball
			// follows the finger and the target window appears.
			touch(ball, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10 + x + 10 * i, 10 + y + 10 * i,
					params(ball).x, params(ball).y);
		}
		// Still held after 1.5 s: the target stays, making two windows.
		TestSupport.pump(1500);
		assertEquals(2, windows().size());
		// Let go 40 px from the start, away from the target: the target window goes and the ball
		// stays visible.
		touch(ball, MotionEvent.ACTION_UP, 50 + x, 50 + y, params(ball).x, params(ball).y);
		TestSupport.pump(1500);
		assertEquals(1, windows().size());
		assertEquals(View.VISIBLE, ball.getVisibility());
	}

	/** Drags the ball onto the bottom target that shows while it is dragged: the ball hides. */
	private void hideOnTarget(View ball) {
		int x = params(ball).x, y = params(ball).y;
		// These touches use screen coordinates with no window offset, through the helper that
		// passes 0 for left and top.
		touch(ball, MotionEvent.ACTION_DOWN, 10 + x, 10 + y);
		// A 70 px move is a drag, so after a moment the target window shows.
		touch(ball, MotionEvent.ACTION_MOVE, 80 + x, 80 + y);
		TestSupport.pump(500);
		assertEquals(2, windows().size());
		int[] target = new int[2];
		// The target is the second window; the ball is moved to, and let go at, a point 10 px
		// inside its top left corner.
		windows().get(1).getLocationOnScreen(target);
		touch(ball, MotionEvent.ACTION_MOVE, 10 + target[0], 10 + target[1]);
		TestSupport.pump(100);
		touch(ball, MotionEvent.ACTION_UP, 10 + target[0], 10 + target[1]);
		// Time for the ball to hide and the target window to go.
		TestSupport.pump(1500);
		assertEquals(View.GONE, ball.getVisibility());
		assertEquals(1, windows().size());
	}

	@Test
	public void iconSizeAndAlphaComeFromPreferencesAndTheIconReloadsOnTheEvent() throws Exception {
		// Set before the start, so the ball is built with them.
		Utils.setFloatPreferences(app, "icon_size", 80f);
		Utils.setFloatPreferences(app, "alpha", 0.5f);
		View ball = startBall(null);
		View icon = ball.findViewById(R.id.floatIv);
		// The stored 80 comes out as 80 px of icon width.
		assertEquals(80, icon.getWidth());
		assertEquals(0.5f, icon.getAlpha(), 0.01f);

		File png = new File(app.getFilesDir(), "red.png");
		Bitmap red = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Points the icon at the red PNG through its file URI, with new_icon_type 1; the check
		// below shows nothing changes yet.
		Utils.setPreferences(app, "new_icon", Uri.fromFile(png).toString());
		Utils.setPreferences(app, "new_icon_type", 1);
		assertTrue(Color.RED != centre(icon));
		// Only this tagged event makes the ball reload its icon, which must be red within 1.5 s.
		EventBus.getDefault().post("", "init_icon_style");
		TestSupport.pump(1500);
		assertEquals(Color.RED, centre(icon));
	}

	@Test
	public void rotationRescalesThePosition() {
		// The stored portrait position the service starts from.
		Utils.setPreferences(app, "position", "100,200");
		View ball = startBall(null);
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		Configuration land = new Configuration(app.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Calls the service's handler directly with a landscape configuration; the display metrics
		// stay as they were.
		service.get().onConfigurationChanged(land);
		TestSupport.pump(100);
		// x scales by height/width and y by width/height in integer maths, left to right: on a
		// 1080 by 1920 display, x = 1920*100/1080 = 177 and y = 200*1080/1920 = 112.
		assertEquals(height * 100 / width, params(ball).x);
		assertEquals(200 * width / height, params(ball).y);
	}

	@Test
	public void doubleTapRunsThePanelThreeAction() {
		View ball = startBall(null);
		// "none" opens the main screen; "home" starts an activity with the home category.
		doubleTap(ball, "none");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(QuickTouchActivity.class.getName(), intent.getComponent().getClassName());
		doubleTap(ball, "home");
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// Recents, notifications and back go through the accessibility service: once it is
		// connected, each double tap is recorded as a global action, in order, and no activity
		// starts.
		a11y = Robolectric.buildService(MyAccessibilityService.class).create();
		a11y.get().onServiceConnected();
		doubleTap(ball, "recentApp");
		doubleTap(ball, "notification");
		doubleTap(ball, "back");
		assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS,
				AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_BACK),
				shadowOf(a11y.get()).getGlobalActionsPerformed());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void lockAsksForTheDeviceAdminThenLocksWithIt() {
		View ball = startBall(null);
		// With no active admin, lock asks for one naming LockBrocast as the admin component, and
		// the screen stays unlocked.
		doubleTap(ball, "lock");
		Intent request = shadowOf(app).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
		assertEquals(LockBrocast.class.getName(), admin.getClassName());
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		assertFalse(keyguard.isKeyguardLocked());

		// With that component active, the same double tap locks the keyguard and asks for nothing.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		doubleTap(ball, "lock");
		assertTrue(keyguard.isKeyguardLocked());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Runs the service as the system does for the intent (null: a plain start) and returns the ball. */
	private View startBall(Intent intent) {
		// Create and one start command, as the system would run them; the pump gives the ball time
		// to be added.
		service = Robolectric.buildService(QuickTouchService.class, intent).create().startCommand(0, 1);
		TestSupport.pump(300);
		// The ball must be the only overlay window at this point.
		assertEquals(1, windows().size());
		return windows().get(0);
	}

	/** The windows added over other apps: the ball, then the hide target while it shows. */
	private List<View> windows() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = new ArrayList<>();
		// Keeps only windows of the two overlay types, leaving out any other window the shadow
		// holds.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			int type = params(view).type;
			if (type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT || type == WindowManager.LayoutParams.TYPE_PHONE) {
				views.add(view);
			}
		}
		return views;
	}

	private static WindowManager.LayoutParams params(View ball) {
		return (WindowManager.LayoutParams) ball.getLayoutParams();
	}

	private void touch(View ball, int action, int x, int y) {
		touch(ball, action, x, y, 0, 0);
	}

	/** A touch at (x, y) on the screen, over the ball's window at (left, top). */
	private void touch(View ball, int action, int x, int y, int left, int top) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// Built at the screen position, then shifted by the window's place, as a touch inside that
		// window would arrive.
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		event.offsetLocation(-left, -top);
		ball.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags the ball's top left corner to (toX, toY) in five moves and lets it settle. */
	private void drag(View ball, int toX, int toY) {
		int x = params(ball).x;
		int y = params(ball).y;
		// Starts at the ball's own top left, so the window moves by exactly the drag's offset and
		// its corner reaches (toX, toY) before any pull-back or docking.
		touch(ball, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 5; i++) {
			TestSupport.pump(20);
			// Integer steps: from x 0 to -40 the moves go -8, -16, -24, -32 and -40.
			touch(ball, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5);
		}
		touch(ball, MotionEvent.ACTION_UP, toX, toY);
		// Time for the pull-back or docking slide to finish.
		TestSupport.pump(1500);
	}

	private void doubleTap(View ball, String action) {
		// panel_three picks what a double tap does.
		Utils.setPreferences(app, "panel_three", action);
		for (int i = 0; i < 2; i++) {
			// Two down-up pairs 60 ms apart at a fixed point on the ball; the final 500 ms lets
			// the action run.
			touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
			TestSupport.pump(60);
			touch(ball, MotionEvent.ACTION_UP, 20, 20);
			TestSupport.pump(60);
		}
		TestSupport.pump(500);
	}

	private static int centre(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Full alpha, so the alpha preference does not tint the pixel read.
		view.setAlpha(1f);
		// Fresco fades a new image in from its first draw on.
		view.draw(new Canvas(bitmap));
		TestSupport.pump(500);
		// Drawn again after the wait, so the pixel comes from the finished image.
		view.draw(new Canvas(bitmap));
		// The middle pixel of the icon, as an ARGB int compared with Color.RED.
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}
}
