/*
 * Checks the launcher's my-icons list, with one stored icon added before every test, against a
 * floating-ball service the test starts itself. It checks what the rows show, what choosing a row
 * writes to preferences and what colour the ball's centre turns. openMyIcons must run before
 * row(), because row() reads the list field it sets and needs the rows laid out. startBall must
 * run before centre() is read on the ball. tearDown destroys the service only when a test started
 * it.
 */
package com.tellaza.quicktouch.fragment.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.tellaza.quicktouch.QuickTouchActivity;
import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.TestSupport;
import com.tellaza.quicktouch.database.DBManager;
import com.tellaza.quicktouch.service.QuickTouchService;
import com.tellaza.quicktouch.stubs.StubServers;
import com.tellaza.quicktouch.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

/** My icons (the built-in default first, then the stored ones), applying one to the ball, deleting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MyIconsTest {

	/**
	 * Used as both picture fields when an icon is stored, and compared with the "new_icon"
	 * preference once that icon is chosen.
	 */
	private static final String GREEN = "http://www.icons.example/icons/7.png";
	private static final String BLUE = "http://www.icons.example/icons/2.png";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Stays null unless startBall ran, which is why tearDown checks it.
	 */
	private ServiceController<QuickTouchService> service;
	private ListView list;

	@Before
	public void setUp() {
		StubServers.start();
		// Runs before each test, so the list holds at least the default row plus this icon; the
		// delete test adds a third.
		new DBManager(app).addNewIcons(7, "Green square 7", GREEN, GREEN, 1);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/** The launcher, whose first page is my icons, with its rows loaded. */
	private void openMyIcons(int rows) {
		QuickTouchActivity activity = TestSupport.start(QuickTouchActivity.class, null);
		list = (ListView) activity.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof MyIconFragment).findFirst().get().getView().findViewById(R.id.dateCustomList);
		// assertTrue fails the test if the list never reaches the expected number of children.
		assertTrue(TestSupport.pumpUntil(() -> list.getChildCount() == rows));
	}

	private View row(int position) {
		// getChildAt counts from the first visible child, so the adapter position is shifted by
		// the first visible position; for example, position 2 with position 1 first on screen
		// gives child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The ball of the running service (started as the home switch starts it, and listed as running). */
	private View startBall() {
		service = Robolectric.buildService(QuickTouchService.class).create().startCommand(0, 1);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, QuickTouchService.class);
		// Reports exactly one running service, this one, so any check for the running ball finds
		// it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		// Takes the first view added to the window manager as the ball's window, so the ball must
		// be the first overlay added.
		View window = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
		// Marks the window's root as visible so that its views draw in frames.
		window.getViewRootImpl().dispatchAppVisibility(true);
		return window.findViewById(R.id.floatIv);
	}

	/** The colour in the middle of the view, drawn until Fresco's fade-in is over. */
	private static int centre(View view) {
		// Integer halves pick the centre pixel; on a 48 by 48 view that is pixel (24, 24).
		return TestSupport.frames(view, 500).getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	@Test
	public void listsTheDefaultFirstAndApplyingAnIconRedrawsTheBall() {
		View ball = startBall();
		TestSupport.pump(200);
		// Read before any icon is chosen, so that going back to the default can be checked against
		// it.
		int defaultColour = centre(ball);
		openMyIcons(2);
		assertNotNull(TestSupport.findText(row(0), "Default icon"));
		assertNotNull(TestSupport.findText(row(1), "Green square 7"));

		// Row 1 is the stored green icon, below the default at row 0.
		list.performItemClick(row(1), 1, 1);
		assertEquals(GREEN, Utils.getPreferences(app, "new_icon", ""));
		// The stored icon gives type 1, while the fallback in the delete test expects 0.
		assertEquals(1, Utils.getIntPreferences(app, "new_icon_type", 0));
		assertTrue(TestSupport.pumpUntil(() -> centre(ball) == 0xff43a047)); // the green square

		// The default row's use button puts the ball back to the colour read before.
		row(0).findViewById(R.id.useBtn).performClick();
		assertTrue(TestSupport.pumpUntil(() -> centre(ball) == defaultColour));
	}

	/** A finger held on the row past the long-press timeout; then the dialog it opened, or null. */
	private Dialog longPress(int position) {
		View row = row(position);
		// The x value is in the row's own width, and the y value is in list coordinates: the row's
		// top plus half its height.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds the finger 200 ms past the system long-press timeout before lifting it.
		TestSupport.pump(ViewConfiguration.getLongPressTimeout() + 200);
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.pump(100);
		// Gives the latest dialog of the whole test, so a null result means none was opened at
		// all.
		return ShadowDialog.getLatestDialog();
	}

	private void confirm(Dialog dialog) {
		assertNotNull(TestSupport.findText(dialog.getWindow().getDecorView(), "Delete this icon?"));
		TestSupport.findText(dialog.getWindow().getDecorView(), "Confirm").performClick();
		TestSupport.pump(100);
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressDeletesButNotTheDefaultAndDeletingTheIconInUseFallsBackToIt() {
		new DBManager(app).addNewIcons(2, "Blue triangle 2", BLUE, BLUE, 1);
		openMyIcons(3);
		// A long press on the default row opens no dialog, so the default cannot be deleted.
		assertNull(longPress(0));

		// Makes the green icon the one in use before anything is deleted.
		list.performItemClick(row(1), 1, 1);
		TestSupport.pump(100);
		// Position 2 is the blue icon; deleting it leaves the chosen green icon in place.
		confirm(longPress(2));
		assertEquals(2, list.getCount());
		assertEquals(GREEN, Utils.getPreferences(app, "new_icon", ""));

		// Deleting the icon in use empties the store and resets both preferences to the fallback
		// values checked below.
		confirm(longPress(1));
		assertEquals(1, list.getCount());
		assertTrue(new DBManager(app).queryNewIcons().isEmpty());
		assertEquals("local", Utils.getPreferences(app, "new_icon", ""));
		assertEquals(0, Utils.getIntPreferences(app, "new_icon_type", -1));
	}
}
