/*
 * Checks that SettingsActivity's controls change the live floating ball and the quick panel. setUp
 * switches the ball on, starts QuickTouchService and opens SettingsActivity, in that order, so the
 * ball exists when settings change. The tests read the ball's window from the shadow window
 * manager by window type, drive it with touch events, and tearDown destroys the service again.
 */
package com.tellaza.quicktouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.tellaza.quicktouch.service.QuickTouchService;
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

import java.util.Arrays;

/** What SettingsActivity sets changes the floating ball and the quick panel where they read it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/**
	 * Set fresh in setUp for each test.
	 */
	private Application app;
	private ServiceController<QuickTouchService> service;
	private SettingsActivity settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The ball switched on, as HomeSettingFragment does.
		Utils.setPreferences(app, "opentouch", 1);
		// The service starts before the activity, so the ball window exists when each setting is
		// applied.
		service = Robolectric.buildService(QuickTouchService.class).create().startCommand(0, 1);
		settings = TestSupport.start(SettingsActivity.class, null);
	}

	@After
	public void tearDown() {
		// Ends the ball so it does not carry into the next test.
		service.destroy();
	}

	@Test
	public void sizeAlphaAndHideTargetChangeTheBall() {
		((SeekBar) settings.findViewById(R.id.settings_icon_size)).setProgress(60);
		((SeekBar) settings.findViewById(R.id.settings_alpha)).setProgress(40);
		((CheckBox) settings.findViewById(R.id.settings_bottom)).performClick();

		// The ball is the TYPE_SYSTEM_ALERT window; its icon's layout width shows the size
		// setting.
		View ballIcon = window(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT).findViewById(R.id.floatIv);
		// 30 + 60 dp, and 10 + 40 %.
		assertEquals((int) (90 * app.getResources().getDisplayMetrics().density), ballIcon.getLayoutParams().width);
		assertEquals(0.5f, ballIcon.getAlpha(), 0.001f);

		// A drag would bring up the hide target at the bottom (a TYPE_PHONE window).
		View ball = ballIcon.getRootView();
		// One down time serves the whole gesture, as the events of one drag share it.
		long down = SystemClock.uptimeMillis();
		touch(ball, down, MotionEvent.ACTION_DOWN, 20, 20);
		// Moves down in 40 px steps from y 40 to 200, 20 ms of fake time apart, which is five
		// moves.
		for (int y = 40; y <= 200; y += 40) {
			TestSupport.pump(20);
			touch(ball, down, MotionEvent.ACTION_MOVE, 20, y);
		}
		// With settings_bottom clicked, the drag shows no TYPE_PHONE window.
		assertNull(window(WindowManager.LayoutParams.TYPE_PHONE));
		touch(ball, down, MotionEvent.ACTION_UP, 20, 200);
		// Lets the ball finish handling the release before tearDown destroys the service.
		TestSupport.pump(700);
	}

	@Test
	public void animationAndSearchBoxChangeThePanel() {
		Spinner animation = (Spinner) settings.findViewById(R.id.settings_animation);
		// Selects the position of "Slide" in the settings_animations names.
		animation.setSelection(Arrays.asList(settings.getResources().getStringArray(R.array.settings_animations))
				.indexOf("Slide"));
		((CheckBox) settings.findViewById(R.id.settings_search)).performClick();
		TestSupport.pump(100);

		// A single tap on the ball opens the panel.
		View ball = window(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		long down = SystemClock.uptimeMillis();
		touch(ball, down, MotionEvent.ACTION_DOWN, 20, 20);
		// The press lasts 60 ms of fake time.
		TestSupport.pump(60);
		touch(ball, down, MotionEvent.ACTION_UP, 20, 20);
		// Lets the tap be handled and the panel dialog show.
		TestSupport.pump(500);

		Dialog panel = ShadowDialog.getLatestDialog();
		// The panel window takes its animation style from the chosen setting.
		assertEquals(R.style.anim_slide, panel.getWindow().getAttributes().windowAnimations);
		assertEquals(View.GONE, panel.findViewById(R.id.search).getVisibility());
		// Closes the panel and lets its dismissal run before tearDown.
		panel.dismiss();
		TestSupport.pump(200);
	}

	private static void touch(View view, long downTime, int action, float x, float y) {
		// Each event is stamped with the current fake time, which the pumps between calls move on.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The first window of this type shown over other apps, or null. */
	private View window(int type) {
		// Window order is the order in which the shadow window manager holds them, so the first
		// match is returned.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : wm.getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == type) {
				return view;
			}
		}
		// Null means no window of that type is shown.
		return null;
	}
}
