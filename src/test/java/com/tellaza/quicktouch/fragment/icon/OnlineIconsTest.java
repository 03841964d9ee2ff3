/*
 * Checks the online-icons page against StubServers, which is started and reset before each test.
 * It covers paging, label tags, pull-to-refresh, buying with coins kept in the "cost" preference,
 * the rate prompt counted in "tip_give_five_hit", and a failing server. openOnline must run first,
 * because it sets activity and list, and page, rows, row and get all read them. get waits for a
 * row's button, taps it, then waits until the use counter rises or a different latest dialog
 * appears, so the caller can check either outcome right after.
 */
package com.tellaza.quicktouch.fragment.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tellaza.quicktouch.QuickTouchActivity;
import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.TestSupport;
import com.tellaza.quicktouch.stubs.StubServers;
import com.tellaza.quicktouch.utils.ACache;
import com.tellaza.quicktouch.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Online icons from the icon server: pages, labels, refresh, buying with coins, the prompts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class OnlineIconsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private QuickTouchActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		StubServers.start();
		StubServers.reset();
	}

	@After
	public void tearDown() {
		// Clears the failure switch that serverFailureShowsTheFailureToast turns on, so later
		// tests get answers again.
		StubServers.setFail(false);
	}

	/** The launcher, then its "Online icons" button, until the first answer is in. */
	private void openOnline() {
		activity = TestSupport.start(QuickTouchActivity.class, null);
		list = (ListView) page(OnlineIconFragment.class).findViewById(R.id.dateCustomList);
		TestSupport.findText(activity.getWindow().getDecorView(), "Online icons").performClick();
		// The wait is not asserted: it stops at the first rows or at a toast, so the failure test
		// passes through here too.
		TestSupport.pumpUntil(() -> rows() > 0 || ShadowToast.getLatestToast() != null);
	}

	private View page(Class<?> type) {
		return activity.getSupportFragmentManager().getFragments().stream()
				.filter(type::isInstance).findFirst().get().getView();
	}

	private int rows() {
		// getCount includes header and footer views; with 30 icons, one header and one footer it
		// is 32, and this gives 30.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The shown row with this name, or null. */
	private View row(String name) {
		TextView text = TestSupport.findText(list, name);
		// Takes the label's grandparent as the row, so it depends on the label sitting two levels
		// below the row view.
		return text == null ? null : (View) text.getParent().getParent();
	}

	private int uses() {
		// The use counter that the rate prompt reads and that "Later" lowers.
		return Utils.getIntPreferences(app, "tip_give_five_hit", 0);
	}

	/**
	 * Taps the row's get button (shown once the row's picture is in, unless the icon is the one in use),
	 * until the use is reported or a dialog opens.
	 */
	private void get(String name) {
		View button = row(name).findViewById(R.id.removeBtn);
		assertTrue(TestSupport.pumpUntil(button::isShown));
		int uses = uses();
		// Remembered so that a newly opened dialog can be told apart from one already shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		button.performClick();
		// The wait is not asserted; callers check for themselves whether a use or a dialog
		// followed.
		TestSupport.pumpUntil(() -> uses() > uses || ShadowDialog.getLatestDialog() != dialog);
	}

	private int coins() {
		// Defaults to 1000 when nothing is stored, which is the starting balance each test
		// expects.
		return Utils.getPreferences(app, "cost", 1000);
	}

	@Test
	public void listsIconsWithPicturesLoadsTheNextPageAtTheEndAndRefreshReloads() {
		openOnline();
		// The first answer fills 30 rows.
		assertEquals(30, rows());
		View first = row("Green square 1");
		assertEquals("0", ((TextView) first.findViewById(R.id.textView3)).getText().toString());
		assertTrue(TestSupport.pumpUntil(((SimpleDraweeView) first.findViewById(R.id.imageView)).getHierarchy()::hasImage));

		// Scrolling to the last row asks for the next page, which brings the total to 40.
		list.setSelection(list.getCount() - 1);
		assertTrue(TestSupport.pumpUntil(() -> rows() == 40));
		list.setSelection(0);
		TestSupport.pump(200);
		// The view scrolls away first so that reaching the end again is a new event; the 1000 ms
		// pump gives any extra request time to arrive.
		list.setSelection(list.getCount() - 1); // the last page: nothing more is asked for
		TestSupport.pump(1000);
		assertEquals(40, rows());
		// The empty view stays hidden while rows exist.
		assertFalse(page(OnlineIconFragment.class).findViewById(android.R.id.empty).isShown());

		list.setSelection(0);
		TestSupport.pump(200);
		swipeDown();
		// Keeps drawing the window for 1000 ms so the refresh started by the swipe runs on.
		TestSupport.frames(activity.getWindow().getDecorView(), 1000);
		// The refresh drops the second page and reloads only the first 30 rows.
		assertTrue(TestSupport.pumpUntil(() -> rows() == 30));
	}

	/** A finger pulling the list down from its top, as for refreshing. */
	private void swipeDown() {
		View swipe = activity.findViewById(R.id.swipe_container);
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Makes 19 moves, from y 60 to 600 in steps of 30, each after 20 ms, so the drag covers
		// 550 pixels from the down point at 50.
		for (int y = 60; y <= 600; y += 30) {
			TestSupport.pump(20);
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void cachedLabelsShowAsTagsThatFilterTheList() {
		openOnline(); // my icons page fetches the labels and caches them for the next start
		// There are no tags on the first open, because the labels are not cached yet.
		assertNull(TestSupport.findText(list, "Simple"));
		// Waits for the cache entry, so that the second openOnline shows the tags from it.
		assertTrue(TestSupport.pumpUntil(() -> ACache.get(app, "label_cache").getAsString("icon_label_data") != null));
		openOnline();
		TestSupport.findText(list, "Holidays").performClick();
		View empty = page(OnlineIconFragment.class).findViewById(android.R.id.empty);
		// The "Holidays" tag matches no icon, so the empty view shows.
		assertTrue(TestSupport.pumpUntil(empty::isShown));
		assertEquals(0, rows());

		TestSupport.findText(list, "Simple").performClick();
		// The "Simple" tag leaves 10 rows, which include icon 5 but not icon 2.
		assertTrue(TestSupport.pumpUntil(() -> rows() == 10));
		assertNotNull(row("Spinning dot 5"));
		assertNull(row("Blue triangle 2"));
	}

	@Test
	public void buyingStoresTheIconLowersTheCoinsAndReportsTheUseAndOnlyTheFirstBuyCosts() {
		openOnline();
		get("Blue triangle 2");
		// The first purchase takes 200 of the 1000 starting coins.
		assertEquals(800, coins());
		assertNotNull(TestSupport.findText(activity.getWindow().getDecorView(), "Coins: 800"));
		assertEquals("http://www.icons.example/icons/2.png", Utils.getPreferences(app, "new_icon", ""));
		// StubServers' count for icon 2 has to reach 75 before the test goes on.
		assertTrue(TestSupport.pumpUntil(() -> StubServers.usedNum(2) == 75));
		assertTrue(TestSupport.pumpUntil(() -> TestSupport.findText(row("Blue triangle 2"), "In use") != null));

		get("Orange diamond 3");
		get("Blue triangle 2");
		// Getting the orange icon accounts for the drop from 800 to 750; getting the blue one
		// again costs nothing.
		assertEquals(750, coins());
		// Re-getting an icon already bought is still reported as a use.
		assertTrue(TestSupport.pumpUntil(() -> StubServers.usedNum(2) == 76));

		TestSupport.findText(activity.getWindow().getDecorView(), "My icons").performClick();
		View myIcons = page(MyIconFragment.class);
		// Both bought icons appear on the my-icons page.
		assertTrue(TestSupport.pumpUntil(() -> TestSupport.findText(myIcons, "Orange diamond 3") != null));
		assertNotNull(TestSupport.findText(myIcons, "Blue triangle 2"));
	}

	@Test
	public void tooFewCoinsShowTheWatchAdsDialogWithItsGiftText() {
		openOnline();
		get("Spinning dot 5");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(TestSupport.findText(dialog.getWindow().getDecorView(), "No video right now. Try again later."));
		// Coins stay at 1000 and no icon is applied when the watch-ads dialog opens instead.
		assertEquals(1000, coins());
		assertEquals("", Utils.getPreferences(app, "new_icon", ""));
		TestSupport.pump(500);
		// The 500 ms pump gives any report time to arrive; the count for icon 5 is expected to
		// stay at 5.
		assertEquals(5, StubServers.usedNum(5));
	}

	@Test
	public void ratePromptShowsAfterEightUsesAndLaterResetsItsCounter() {
		openOnline();
		// Eight gets alternate between two icons, and none of them may open any dialog.
		for (int use = 1; use <= 8; use++) {
			get(use % 2 == 1 ? "Green square 1" : "Blue triangle 2");
			assertNull(ShadowDialog.getLatestDialog());
		}
		get("Green square 1");
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		TestSupport.findText(prompt.getWindow().getDecorView(), "Later").performClick();
		TestSupport.pump(100);
		assertFalse(prompt.isShowing());
		// "Later" sets the counter back below 8, so the prompt does not reopen on the next get.
		assertTrue(uses() < 8);
		get("Blue triangle 2");
		// No new dialog appears, so the latest one is still the closed prompt.
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateNowWithNoAppStoreClosesThePromptAndOpensNothing() {
		// Starting the counter at 8 makes the first get open the prompt.
		Utils.setPreferences(app, "tip_give_five_hit", 8);
		// With activity checking on, Robolectric throws on startActivity when no activity matches,
		// so no store can open.
		shadowOf(app).checkActivities(true);
		openOnline();
		get("Green square 1");
		Dialog prompt = ShadowDialog.getLatestDialog();
		TestSupport.findText(prompt.getWindow().getDecorView(), app.getString(R.string.layout_rate_now)).performClick();
		TestSupport.pump(100);
		assertFalse(prompt.isShowing());
		// "Rate now" stores the rated flag even though nothing was launched.
		assertTrue(Utils.getBooleanPreferences(app, "tip_give_five", false));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void serverFailureShowsTheFailureToast() {
		StubServers.setFail(true);
		openOnline();
		// The failure shows the "request error" toast and leaves the list empty.
		assertEquals("request error", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows());
	}
}
