/*
 * Robolectric tests of the notification popup settings screen, opened as ContentFragmentActivity
 * content "notify_settings". One test follows the access toggle to the system's notification
 * listener settings and back to the accessibility tip, then checks that the settings icon's spin
 * stops with the screen. The other sets the popup options, checks that they are stored in
 * preferences, and times the test popup, which popup() finds among the window manager's views.
 */
package com.tellaza.quicktouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tellaza.quicktouch.fragment.notify.NotifySettingsFragment;
import com.tellaza.quicktouch.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The notification popup settings screen ("notify_settings"). */
@RunWith(RobolectricTestRunner.class)
public class NotifySettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void accessToggleOpensListenerSettingsAndTheTipShowsOnReturn() {
		ActivityController<ContentFragmentActivity> controller = Robolectric.buildActivity(ContentFragmentActivity.class,
				new Intent().putExtra("action", "notify_settings")).setup();
		ContentFragmentActivity activity = controller.get();
		TestSupport.pump(100);
		activity.findViewById(R.id.accessToggleButton).performClick();
		IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.intent.getAction());
		// The activity puts the fragment's own request in the low 16 bits of the request code and
		// the fragment's index above them, so masking gives NOTIFY_REQUEST back.
		assertEquals(NotifySettingsFragment.NOTIFY_REQUEST, settings.requestCode & 0xffff);

		// The settings screen covers the app before the tip's event comes a second later.
		controller.pause().stop().saveInstanceState(new Bundle());
		// Just over the tip's one-second delay passes while the screen is stopped; the tip shows
		// once the screen resumes.
		TestSupport.pump(1100);
		controller.restart().resume();
		TestSupport.pump(100);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip != null && tip.isShowing());
		assertNotNull(TestSupport.findText(tip.getWindow().getDecorView(), activity.getString(R.string.layout_accessibility_tip)));
		// Later closes the tip.
		tip.findViewById(R.id.laterBtn).performClick();
		TestSupport.pump(100);
		assertFalse(tip.isShowing());

		// The settings icon spins while the screen shows, and stops with it.
		View spin = activity.findViewById(R.id.settingsBtn);
		controller.pause().stop().destroy();
		TestSupport.pump(100);
		// Rotation is read after destroy; had the spin kept running, it would differ after another
		// half second.
		float rotation = spin.getRotation();
		TestSupport.pump(500);
		assertEquals(rotation, spin.getRotation(), 0f);
	}

	@Test
	public void popupChoicesAreStoredAndTheTestPopupUsesThem() {
		ContentFragmentActivity activity = TestSupport.content("notify_settings");
		// Frames only as the clock is pumped: the screen's endless spin would otherwise run the clock on.
		ShadowChoreographer.setPaused(true);
		activity.findViewById(R.id.settingsBtn).performClick();
		TestSupport.pump(100);
		Dialog options = ShadowDialog.getLatestDialog();
		View root = options.getWindow().getDecorView();
		String title = activity.getString(R.string.duration_animation);
		// The duration starts at 4 seconds.
		assertNotNull(TestSupport.findText(root, title + ":4 sec."));
		View slider = options.findViewById(R.id.slider);
		// A press and release at the slider's left end sets the smallest duration, which is shown
		// and stored as 2.
		touch(slider, MotionEvent.ACTION_DOWN);
		touch(slider, MotionEvent.ACTION_UP);
		// Each toggle flips one choice; together they leave NotifyBottom and NotifyRounded on and
		// NotifyDisplay off.
		options.findViewById(R.id.toggleButton).performClick();
		options.findViewById(R.id.roundToggleButton).performClick();
		options.findViewById(R.id.onOfftoggleButton).performClick();
		assertNotNull(TestSupport.findText(root, title + ":2 sec."));
		assertEquals(2, Utils.getIntPreferences(activity, "NotifyDuration", 0));
		assertTrue(Utils.getBooleanPreferences(activity, "NotifyBottom", false));
		assertTrue(Utils.getBooleanPreferences(activity, "NotifyRounded", false));
		assertFalse(Utils.getBooleanPreferences(activity, "NotifyDisplay", true));
		options.dismiss();

		activity.findViewById(R.id.testBtn).performClick();
		View popup = popup();
		assertNotNull(popup);
		// Only the vertical gravity bits are compared, and they follow the stored bottom choice.
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) popup.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
		// It grows in (0.3 s), stays the chosen 2 s and shrinks away (0.3 s).
		TestSupport.pump(2100);
		assertNotNull(popup());
		// At 2.1 s the popup still shows; another 0.8 s reaches 2.9 s, past its 2.6 s total, so it
		// is gone.
		TestSupport.pump(800);
		assertNull(popup());
	}

	private View popup() {
		// Each added window is searched for the test popup's title text; the result is null when
		// none shows it.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (TestSupport.findText(view, "Test title") != null) {
				return view;
			}
		}
		return null;
	}

	/** A touch at the slider's left end, its smallest value. */
	private static void touch(View view, int action) {
		// x 0 is the slider's left edge.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 5, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
