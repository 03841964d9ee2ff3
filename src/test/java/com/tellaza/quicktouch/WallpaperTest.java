/*
 * Tests the wallpaper list opened by "more_game" against StubServers: paging, refresh, the
 * wallpaper dialog, the "wallper" pager, the empty answer and server failure. Each test opens the
 * list, waits with until for rows to load, and reads them through shown, which skips footer rows.
 * Paging is driven by selecting the last row, which asks for the next page, and refresh calls the
 * SwipeRefreshLayout's listener directly. Requests answer on background threads, so until keeps
 * pumping the main looper until a condition holds.
 */
package com.tellaza.quicktouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellaza.quicktouch.fragment.wapper.OnlineWapperFragment;
import com.tellaza.quicktouch.model.OnlineWapperInfo;
import com.tellaza.quicktouch.stubs.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The wallpaper list ("more_game") against the stand-in server, its dialog and the "wallper" pager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	/**
	 * Starts the servers and resets them, so no earlier test's setFail carries over.
	 */
	@Before
	public void servers() {
		// StubServers.start runs before each test, before its reset.
		StubServers.start();
		StubServers.reset();
	}

	@Test
	public void pagesGoOlderWithoutRepeatOrGapAndRefreshStartsOver() throws Exception {
		// A first page holds 29 rows.
		ListView list = list(TestSupport.content("more_game"));
		until(() -> shown(list).size() == 29);
		// Selecting the last row asks for the next page, which adds 29 more.
		list.setSelection(list.getCount() - 1);
		until(() -> shown(list).size() == 58);
		ArrayList<OnlineWapperInfo> rows = shown(list);
		for (int i = 0; i < rows.size(); i++) {
			// Row i must be i days older than the newest, so any repeat or skipped day fails.
			assertEquals(LocalDate.of(2016, 6, 30).minusDays(i).toString(), rows.get(i).getPub_time());
		}

		refresh(list);
		// Refresh drops the loaded pages and starts over from the newest.
		until(() -> shown(list).size() == 29);
		// Waits and checks again, so a late page from before the refresh cannot be appended
		// afterwards.
		TestSupport.pump(500);
		assertEquals(29, shown(list).size());
		assertEquals("2016-06-30", shown(list).get(0).getPub_time());
	}

	@Test
	public void tapOpensTheDialogWhoseButtonSetsTheDeviceWallpaper() {
		ContentFragmentActivity activity = TestSupport.content("more_game");
		ListView list = list(activity);
		until(() -> shown(list).size() == 29);
		// Tapping a row opens its dialog rather than a new screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestSupport.pump(200);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.setWallpaperBtn).performClick();
		WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
		// Setting the wallpaper runs in the background, so the test waits for the shadow to hold a
		// bitmap.
		until(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		Bitmap set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// The set image keeps the 90 by 160 size the server sends.
		assertEquals(90, set.getWidth());
		assertEquals(160, set.getHeight());
		// The toast comes after the wallpaper is set.
		until(() -> activity.getString(R.string.wallpaper_set_done).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void wallperPagerOpensAtCurrentAndBackScrollsTheList() {
		ListView list = list(TestSupport.content("more_game"));
		until(() -> shown(list).size() == 29);
		assertEquals(0, list.getFirstVisiblePosition());

		// Opens the pager as the list does: the current index, the image base path and the shown
		// rows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentFragmentActivity.class)
				.putExtra("action", "wallper").putExtra("current", 20)
				.putExtra("base_url", "http://lab.zuimeia.com/wallpaper/images/")
				.putExtra("onlineWapperInfoList", shown(list));
		ActivityController<ContentFragmentActivity> pager = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup();
		TestSupport.pump(200);
		View root = pager.get().getWindow().getDecorView();
		// The pager opens at index 20, shown one-based as "21/29".
		assertEquals(20, ((ViewPager) root.findViewById(R.id.content_pager)).getCurrentItem());
		assertEquals("21/29", ((TextView) root.findViewById(R.id.positionTv)).getText().toString());
		assertNotNull(root.findViewById(R.id.setWallpaperBtn)); // a page, not a dialog

		// Frames 1 ms apart: at Robolectric's 15 ms the list's smooth scroll (200 ms shared by the rows to pass)
		// is cut to one list height a frame, never reaches its target and idling never ends.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
		pager.get().onBackPressed();
		// Back finishes the pager, and destroying it hands the current position back to the list.
		assertTrue(pager.get().isFinishing());
		pager.pause().stop().destroy();
		// The list must scroll until row 21 lies between its first and last visible rows.
		until(() -> list.getFirstVisiblePosition() <= 21 && 21 <= list.getLastVisiblePosition());
	}

	@Test
	public void anEmptyAnswerShowsTheEmptyView() throws Exception {
		// An intent with no action gives an activity whose container gets the fragment below.
		ContentFragmentActivity activity = TestSupport.start(ContentFragmentActivity.class, new Intent());
		// The stand-in answers no images for a time older than every entry; the list sends pageTime as time.
		OnlineWapperFragment fragment = OnlineWapperFragment.newInstance();
		Field pageTime = OnlineWapperFragment.class.getDeclaredField("pageTime");
		pageTime.setAccessible(true);
		// Set before the fragment is committed, so its first request uses "0".
		pageTime.set(fragment, "0");
		// commitNow adds the fragment at once, so its view can be read on the next line.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
		View empty = fragment.getView().findViewById(android.R.id.empty);
		until(() -> empty.getVisibility() == View.VISIBLE);
		// An empty answer shows the empty view and no failure toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailingServerShowsTheFailureToastAndAFailedNextPageIsAskedForAgain() throws Exception {
		StubServers.setFail(true);
		ListView list = list(TestSupport.content("more_game"));
		// The first request fails, so the toast shows and no rows load.
		until(() -> "request error".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, shown(list).size());

		StubServers.setFail(false);
		refresh(list);
		until(() -> shown(list).size() == 29);
		StubServers.setFail(true);
		// Clears the earlier toast, so the next wait sees only the new failure.
		ShadowToast.reset();
		list.setSelection(list.getCount() - 1);
		until(() -> "request error".equals(ShadowToast.getTextOfLatestToast()));
		StubServers.setFail(false);
		// Scrolls away and back, so reaching the end again asks for the failed page once more.
		list.setSelection(0);
		TestSupport.pump(200);
		list.setSelection(list.getCount() - 1);
		// The page that failed loads now, giving 58 rows.
		until(() -> shown(list).size() == 58);
	}

	private static void refresh(ListView list) throws Exception {
		// Reads SwipeRefreshLayout's private listener and calls it, as a pull would; the list's
		// parent must be that layout.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
	}

	private static ListView list(ContentFragmentActivity activity) {
		// The list is looked up from the decor view, so it works for any fragment in the activity.
		return (ListView) activity.getWindow().getDecorView().findViewById(R.id.dateCustomList);
	}

	private static ArrayList<OnlineWapperInfo> shown(ListView list) {
		ArrayList<OnlineWapperInfo> rows = new ArrayList<>();
		// Footer rows are counted by getCount but hold no entry: a count of 30 with one footer
		// gives 29 rows.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add((OnlineWapperInfo) list.getItemAtPosition(i));
		}
		return rows;
	}

	private static void until(BooleanSupplier done) {
		// Pumps up to 100 times 100 ms, ten seconds of fake time, then fails if the condition
		// still does not hold.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			TestSupport.pump(100);
		}
		assertTrue(done.getAsBoolean());
	}
}
