/*
 * Tests the panel editor's four pages and checks that what they store reaches the quick panel and
 * the floating ball. Each test opens ContentFragmentActivity through TestSupport.content and
 * drives it with clicks, then reads the stored preferences. Where the ball is needed, startBall
 * creates QuickTouchService and keeps its controller in service, so stopBall can destroy it after
 * the test. A single tap on the ball's window opens the panel dialog through openPanel, and its
 * views are compared with the editor's. Colours are checked by drawing a view into a bitmap and
 * reading its centre pixel.
 */
package com.tellaza.quicktouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soundcloud.android.crop.CropImageActivity;
import com.tellaza.quicktouch.fragment.FloatViewDialogFragment;
import com.tellaza.quicktouch.fragment.panel.PanelEditActionDialogFragment;
import com.tellaza.quicktouch.fragment.panel.PanelEditChangePicFragment;
import com.tellaza.quicktouch.fragment.panel.PanelEditFirstFragment;
import com.tellaza.quicktouch.fragment.panel.PanelEditSecondFragment;
import com.tellaza.quicktouch.fragment.panel.PanelEditThreeFragment;
import com.tellaza.quicktouch.service.QuickTouchService;
import com.tellaza.quicktouch.utils.Utils;
import com.tellaza.quicktouch.widget.Slider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** The panel editor's four pages, and what each stores as the quick panel and the ball read it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelSettingsTest {

	/**
	 * The Robolectric application: its shadow records started activities, and its window service
	 * holds the ball's window.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by startBall, so it stays null in tests that never start the ball, and stopBall
	 * then has nothing to destroy.
	 */
	private ServiceController<QuickTouchService> service;

	@After
	public void stopBall() {
		// FloatView is a singleton: the service's end clears it for the next test.
		if (service != null) {
			// Destroying the service ends the ball so the next test starts without one.
			service.destroy();
		}
	}

	@Test
	public void bothActionsOpenTheFourPagesInRadioOrder() {
		// Page classes in pager order, paired by index with the radios below: radios[i] must bring
		// up pages[i].
		Class<?>[] pages = {PanelEditFirstFragment.class, PanelEditSecondFragment.class,
				PanelEditThreeFragment.class, PanelEditChangePicFragment.class};
		int[] radios = {R.id.action_radio_0, R.id.action_radio_1, R.id.action_radio_2, R.id.action_radio_3};
		// Both actions must show the same four-page editor.
		for (String action : new String[] {"panel_settings", "panel_edit"}) {
			ContentFragmentActivity activity = TestSupport.content(action);
			// The pager's pages are child fragments of the fragment in R.id.container, so they are
			// looked up through its child manager.
			FragmentManager pager = activity.getSupportFragmentManager().findFragmentById(R.id.container)
					.getChildFragmentManager();
			// From the last page back: the first radio is checked already.
			for (int i = 3; i >= 0; i--) {
				activity.findViewById(radios[i]).performClick();
				// Lets the pager's page change and the position text update run before they are
				// read.
				TestSupport.pump(100);
				// The position label is one-based, so radio index 2 must show "3/4".
				assertEquals(action, (i + 1) + "/4", ((TextView) activity.findViewById(R.id.positionTv)).getText().toString());
				// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
				// this tag finds the fragment shown at position i.
				assertTrue(action + " page " + i, pages[i].isInstance(
						pager.findFragmentByTag("android:switcher:" + R.id.content_pager + ":" + i)));
			}
		}
		// Turned, the screen is put back once: Back leaves it.
		ActivityController<ContentFragmentActivity> turned = Robolectric.buildActivity(ContentFragmentActivity.class,
				new Intent().putExtra("action", "panel_settings")).setup().recreate();
		// Recreation re-runs onCreate; a count of 1 shows the editor fragment was not pushed onto
		// the back stack a second time.
		TestSupport.pump(100);
		assertEquals(1, turned.get().getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void slotsChosenInTheGridShowOnTheQuickPanel() {
		// The first page is shown on opening, so tvQuick2 is tappable at once.
		ContentFragmentActivity activity = TestSupport.content("panel_settings");
		// tvQuick2 is the first page's top slot and is stored under "panel_first_top".
		activity.findViewById(R.id.tvQuick2).performClick();
		choose("qrcode");
		assertEquals("qrcode", Utils.getPreferences(activity, "panel_first_top", ""));
		// The closed chooser keeps no hold on the screen that opened it.
		assertNull(ReflectionHelpers.getStaticField(PanelEditActionDialogFragment.class, "onItemClickEvent_"));
		// The slot shows the action's label, while the preference holds its key.
		assertEquals(activity.getString(R.string.qrcode), ((TextView) activity.findViewById(R.id.tvQuick2)).getText().toString());
		// Radio 1 shows the second page, whose tvSecondQuick1 is stored under
		// "panel_second_left_top".
		activity.findViewById(R.id.action_radio_1).performClick();
		activity.findViewById(R.id.tvSecondQuick1).performClick();
		choose("rotation");
		assertEquals("rotation", Utils.getPreferences(activity, "panel_second_left_top", ""));

		Dialog panel = openPanel();
		// The panel reads the same preferences: its slot gets the label as text and the action key
		// as tag.
		TextView top = panel.findViewById(R.id.tvQuick2);
		assertEquals(activity.getString(R.string.qrcode), top.getText().toString());
		assertEquals("qrcode", top.getTag());
		// Taps tvQuick6 on the panel before the second page's slot tvSecondQuick1 is read.
		panel.findViewById(R.id.tvQuick6).performClick();
		TextView leftTop = panel.findViewById(R.id.tvSecondQuick1);
		assertEquals(activity.getString(R.string.rotation), leftTop.getText().toString());
		assertEquals("rotation", leftTop.getTag());
	}

	@Test
	public void doubleTapRunsTheChosenAction() {
		ContentFragmentActivity activity = TestSupport.content("panel_settings");
		// The third page holds one action, stored under "panel_three" and run by a double tap on
		// the ball.
		activity.findViewById(R.id.action_radio_2).performClick();
		activity.findViewById(R.id.homeIv).performClick();
		assertEquals("home", Utils.getPreferences(activity, "panel_three", ""));
		startBall();
		long t = SystemClock.uptimeMillis();
		View ball = ball();
		// Two taps, each 50 ms long, with the second starting 150 ms after the first, all in fake
		// time from t.
		touch(ball, MotionEvent.ACTION_DOWN, t, t);
		touch(ball, MotionEvent.ACTION_UP, t, t + 50);
		touch(ball, MotionEvent.ACTION_DOWN, t + 150, t + 150);
		touch(ball, MotionEvent.ACTION_UP, t + 150, t + 200);
		// Lets the ball handle the two taps and start the activity before it is read.
		TestSupport.pump(400);
		Intent started = shadowOf(app).getNextStartedActivity();
		// The started intent is printed in the message, so a missing or wrong launch shows what
		// was started.
		assertTrue(String.valueOf(started), started.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void colourAndCornerRadiusShowOnThePanel() {
		ContentFragmentActivity activity = TestSupport.content("panel_settings");
		activity.findViewById(R.id.action_radio_3).performClick();
		// Radio 3 is the picture page; the pump lets it attach before its button is tapped.
		TestSupport.pump(100);
		activity.findViewById(R.id.btnChangeColor).performClick();
		TestSupport.pump(100);
		// The default colour is the first of R.array.colors, marked as the current one.
		View chooser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(TestSupport.findText(chooser, "\u2713"));
		// The tenth entry of R.array.colors, the same entry the grid tap below chooses.
		int red = activity.getResources().obtainTypedArray(R.array.colors).getColor(9, 0);
		// Position 9 in the colour grid matches index 9 of the array, so the stored window_color
		// must equal that entry.
		itemClick(grid(chooser), 9);
		assertEquals(red, Utils.getIntPreferences(activity, "window_color", 0));
		Slider round = activity.findViewById(R.id.roundSlider);
		// A touch at the slider's right end gives its top value, which must be stored as
		// window_pic_round 80.
		touch(round, MotionEvent.ACTION_DOWN, 0, 0, round.getWidth(), 5);
		touch(round, MotionEvent.ACTION_UP, 0, 0, round.getWidth(), 5);
		assertEquals(80, Utils.getIntPreferences(activity, "window_pic_round", 0));
		// Lets the preview pick up the new colour and radius before it is drawn.
		TestSupport.pump(500);
		assertColour(red, centre(activity.findViewById(R.id.result_image)));

		// The panel opened from the ball must show the same colour and the stored 80 px as its
		// first corner radius.
		SimpleDraweeView background = openPanel().findViewById(R.id.result_image);
		assertColour(red, centre(background));
		assertEquals(80f, background.getHierarchy().getRoundingParams().getCornersRadii()[0], 0f);
	}

	@Test
	public void pickedPictureIsCroppedIntoTheFileThePanelShows() throws Exception {
		ContentFragmentActivity activity = TestSupport.content("panel_settings");
		// Radio 3 is clicked without pumping; the click on btnChangePic still reaches the picture
		// page's button.
		activity.findViewById(R.id.action_radio_3).performClick();
		activity.findViewById(R.id.btnChangePic).performClick();
		// The pick request is recorded rather than run; the test answers it with receiveResult.
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// The request code the picture page starts its pick with; the crop below carries its own
		// code, 6709.
		assertEquals(9162, pick.requestCode);
		// A 64 by 64 blue PNG in the cache dir plays the picked image; its Uri is returned as the
		// pick result's data.
		File picked = png(new File(activity.getCacheDir(), "picked.png"), Color.BLUE);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(6709, crop.requestCode);
		// Answering the pick makes the page start CropImageActivity on the picked Uri, writing to
		// a fixed "cropped" file in the QuickTouch save path.
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		File cropped = new File(FileUtils.getSavePath("QuickTouch"), "cropped");
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(Uri.fromFile(cropped), output);
		// What CropImageActivity would write and return.
		png(cropped, Color.GREEN);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		// Read with -1 as default, so 0 means a chosen picture stores window_color as 0 rather
		// than leaving it unset.
		assertEquals(0, Utils.getIntPreferences(activity, "window_color", -1));
		TestSupport.pump(500);
		assertColour(Color.GREEN, centre(activity.findViewById(R.id.result_image)));

		// The panel's background loads the same cropped file.
		assertColour(Color.GREEN, centre(openPanel().findViewById(R.id.result_image)));
	}

	/** Taps the action in the open PanelEditActionDialogFragment's grid. */
	private void choose(String action) {
		// Lets the chooser dialog show before it is searched.
		TestSupport.pump(100);
		AdapterView<?> grid = grid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		Adapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The grid's adapter items are the action keys, so the key itself is matched.
			if (action.equals(adapter.getItem(i))) {
				itemClick(grid, i);
				return;
			}
		}
		// Fails the test if the grid does not offer the action at all.
		throw new AssertionError(action + " not offered");
	}

	/**
	 * Depth-first search from root that returns the first AdapterView, or null when none is found
	 * below root.
	 */
	private static AdapterView<?> grid(View root) {
		if (root instanceof AdapterView) {
			return (AdapterView<?>) root;
		}
		// The instanceof test is part of the loop condition, so a plain View that is not a
		// ViewGroup ends the loop at once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			AdapterView<?> found = grid(((ViewGroup) root).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void itemClick(AdapterView<?> grid, int position) {
		// An AdapterView's children are only its shown rows, so the position is made relative to
		// the first visible one: with first visible 4, position 9 is child 5.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		// Lets the click's dismiss and preference write run before the caller checks them.
		TestSupport.pump(100);
	}

	private void startBall() {
		// Create and one start command with flags 0 and start id 1, which shows the ball; the
		// controller is kept for stopBall.
		service = Robolectric.buildService(QuickTouchService.class).create().startCommand(0, 1);
		TestSupport.pump(100);
	}

	private View ball() {
		// Searches the windows held by the shadow window manager for the one holding the ball's
		// icon.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view.findViewById(R.id.floatIv) != null) {
				return view;
			}
		}
		// Fails if no window holds floatIv, for example if the service showed no ball.
		throw new AssertionError("no ball");
	}

	/** The quick panel, opened the way the user does: a single tap on the ball. */
	private Dialog openPanel() {
		// Starts a new ball service and replaces service with it, so stopBall destroys this one.
		startBall();
		long t = SystemClock.uptimeMillis();
		touch(ball(), MotionEvent.ACTION_DOWN, t, t);
		touch(ball(), MotionEvent.ACTION_UP, t, t + 50);
		// A full second of fake time passes before the latest dialog is read.
		TestSupport.pump(1000);
		Dialog panel = ShadowDialog.getLatestDialog();
		// The latest dialog must be the panel and still showing, or the test fails here.
		assertTrue(panel instanceof FloatViewDialogFragment && panel.isShowing());
		return panel;
	}

	private static void touch(View view, int action, long down, long at) {
		// Touches at (10, 10) in the view, inside any ball of at least that size.
		touch(view, action, down, at, 10, 10);
	}

	private static void touch(View view, int action, long down, long at, float x, float y) {
		// down is the gesture's start time and at the event's own time; both go into the event the
		// view gets.
		MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event returns to MotionEvent's pool, so it must not be used after this.
		event.recycle();
	}

	/** The colour the view shows at its centre, drawn twice so that Fresco's fade-in (timed from the first draw) ends. */
	private static int centre(View view) {
		// The bitmap matches the view's size; the view must already be laid out, or a zero size
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		TestSupport.pump(400);
		view.draw(new Canvas(bitmap));
		// Reads the middle pixel: a 200 by 100 view is read at (100, 50).
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	private static void assertColour(int expected, int actual) {
		// Shows both colours in hex so a failure shows the full values.
		String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
		// Each channel may differ by up to 3, and alpha is not compared: expected red 255 accepts
		// 252 to 255.
		assertEquals(message, Color.red(expected), Color.red(actual), 3);
		assertEquals(message, Color.green(expected), Color.green(actual), 3);
		assertEquals(message, Color.blue(expected), Color.blue(actual), 3);
	}

	private static File png(File file, int colour) throws Exception {
		// A 64 by 64 bitmap filled with one colour, so every pixel of the decoded image, its
		// centre included, has that colour.
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returns the same file so the caller can build its Uri in one step.
		return file;
	}
}
