/*
 * Tests the translation flow: text shared to ContentFragmentActivity starts TranslationService,
 * which translates it through StubServers, shows the result in a heads-up window and keeps it in
 * history. share drives one such round and waits until the service stops itself. history opens the
 * "translation_list" screen, which reads the kept list. Settings are changed through
 * SettingsActivity before a share. Server failure and a restart that brings no intent are also
 * covered, and tearDown cancels the heads-up manager, which outlives each test.
 */
package com.tellaza.quicktouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellaza.quicktouch.service.TranslationService;
import com.tellaza.quicktouch.stubs.StubServers;
import com.tellaza.quicktouch.utils.ACache;
import com.tellaza.quicktouch.widget.headsUp.HeadsUpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared text → TranslationService → heads-up, each translation kept; the history screen. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// start is called in each test and reset follows it, so each test begins from StubServers'
		// reset state.
		StubServers.start();
		StubServers.reset();
	}

	@After
	public void tearDown() {
		// The manager outlives the test; its windows would not.
		HeadsUpManager.getInstant(app).cancel();
	}

	@Test
	public void sharedTextIsTranslatedShownInAHeadsUpAndKept() {
		// Two sentences, so two segments are translated.
		share("Hello world. How are you?");

		// Only TYPE_SYSTEM_ALERT windows count, and there must be exactly one: the heads-up.
		List<View> windows = windows();
		assertEquals(1, windows.size());
		View headsUp = windows.get(0);
		// One segment a sentence, joined as the service reads them, in the default language "en".
		assertEquals("[en] Hello world. [en] How are you?",
				((TextView) headsUp.findViewById(R.id.translationTv)).getText().toString());

		// The settings button opens SettingsActivity; the heads-up is checked again only after the
		// translation button.
		headsUp.findViewById(R.id.settingsBtn).performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		headsUp.findViewById(R.id.translationBtn).performClick();
		// Tapping the translation button closes the heads-up window.
		assertTrue(windows().isEmpty());

		ListView list = history();
		assertEquals(1, list.getCount());
		View root = list.getRootView();
		assertNotNull(TestSupport.findText(root, "Hello world. How are you?"));
		assertNotNull(TestSupport.findText(root, "[en] Hello world. [en] How are you?"));
		// The kept time reads as a four-digit year, two-digit month and day separated by slashes,
		// a dash, then hours, minutes and seconds with colons.
		TextView time = (TextView) list.getChildAt(0).findViewById(R.id.textView3);
		assertTrue(time.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d-\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void historyShowsNewestFirstDeletesATappedRowAndClearAllStaysEmpty() {
		share("One.");
		share("Two.");
		// Closes the second heads-up so only the history is left.
		HeadsUpManager.getInstant(app).cancel();

		ListView list = history();
		assertEquals(2, list.getCount());
		// Newest first: row 0 is the later share, with textView1 holding the shared text and
		// textView2 the translation.
		assertEquals("Two.", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
		assertEquals("[en] One.", ((TextView) list.getChildAt(1).findViewById(R.id.textView2)).getText().toString());

		// Tapping a row asks before deleting it; confirm answers yes.
		list.performItemClick(list.getChildAt(0), 0, 0);
		confirm();
		assertEquals(1, list.getCount());
		assertNull(TestSupport.findText(list, "Two."));
		assertNotNull(TestSupport.findText(list, "One."));
		// The kept list, which the screen loads when it opens again, lost the row too.
		String kept = ACache.get(app, "translation_cache").getAsString("translation_data");
		assertTrue(kept.contains("One.") && !kept.contains("Two."));

		list.getRootView().findViewById(R.id.clearBtn).performClick();
		confirm();
		// Lets the clear and the list's refresh run before the count is read.
		TestSupport.pump(300);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, list.getRootView().findViewById(android.R.id.empty).getVisibility());

		// Opening the screen again reads the kept list, which must now be empty too.
		list = history();
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, list.getRootView().findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void chosenLanguageIsTheNextRequestsTarget() {
		SettingsActivity settings = TestSupport.start(SettingsActivity.class, null);
		Spinner language = (Spinner) settings.findViewById(R.id.settings_language);
		// Selects the position of "ja" in the language codes, which the next translation uses as
		// its target.
		language.setSelection(Arrays.asList(settings.getResources().getStringArray(R.array.settings_language_codes))
				.indexOf("ja"));
		// Lets the selection be stored before the share.
		TestSupport.pump(100);

		share("Hello.");
		assertEquals("[ja] Hello.",
				((TextView) windows().get(0).findViewById(R.id.translationTv)).getText().toString());
	}

	@Test
	public void serverFailureStopsTheServiceShowingAndKeepingNothing() {
		// With the server failing, the service still stops itself, but shows and keeps nothing.
		StubServers.setFail(true);
		share("Hello.");
		assertTrue(windows().isEmpty());
		ListView list = history();
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, list.getRootView().findViewById(android.R.id.empty).getVisibility());

		// The system's restart of the ended service brings no intent, so no text: it stops.
		TranslationService restarted = Robolectric.buildService(TranslationService.class).create().get();
		// A null intent with START_FLAG_RETRY is what a restart brings; with no text, the service
		// stops itself.
		restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	/** Shares text to ContentFragmentActivity as another app does and runs the service it starts until it stops itself. */
	private void share(String text) {
		// The share that another app sends: ACTION_SEND, text/plain, with the text in EXTRA_TEXT.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		ContentFragmentActivity activity = Robolectric.buildActivity(ContentFragmentActivity.class, send).setup().get();
		// The activity only hands the text on and finishes during setup.
		assertTrue(activity.isFinishing());
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(TranslationService.class.getName(), started.getComponent().getClassName());
		// The text reaches the service under the "sharedText" extra.
		assertEquals(text, started.getStringExtra("sharedText"));

		// The service is built with the started intent, so it gets the shared text.
		TranslationService service = Robolectric.buildService(TranslationService.class, started)
				.create().startCommand(0, 1).get();
		// Pumps up to 100 times 100 ms, ten seconds of fake time, for the request and the heads-up
		// to finish.
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
			TestSupport.pump(100);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** The translation history as the launcher opens it, once its list has loaded. */
	private ListView history() {
		// Opens the screen as the launcher does, through the "translation_list" action.
		ListView list = (ListView) TestSupport.content("translation_list").findViewById(R.id.dateCustomList);
		TestSupport.pump(300);
		return list;
	}

	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clicks the dialog's confirm text, found by its visible label.
		TestSupport.findText(dialog.getWindow().getDecorView(), dialog.getContext().getString(R.string.confirm))
				.performClick();
		// Lets the confirmed action run before the caller checks the list.
		TestSupport.pump(100);
	}

	/** The windows shown over other apps. */
	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> overlays = new ArrayList<View>();
		for (View view : wm.getViews()) {
			// Only TYPE_SYSTEM_ALERT windows count, the type the heads-up uses.
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
				overlays.add(view);
			}
		}
		return overlays;
	}
}
