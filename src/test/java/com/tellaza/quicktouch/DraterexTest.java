/*
 * Robolectric tests of the gesture-shortcut feature: the "draterex" content screen with its
 * first-run tutorial and three shortcut slots, the add prompts for apps and contacts, training,
 * try-verify, the floating ball service and the engine's sensor recorder. SensorApp registers
 * gravity, linear-acceleration and gyroscope sensors at start-up, and Contacts answers the two
 * contact lookups that a pick causes. Tests share the application and its SensorManager, and, once
 * startBall() has run, the service controller that stopBall() destroys after each test. Helpers
 * drive the flows in the order the app needs: runTutorial() delivers the tutorial's result before
 * slots appear, and write() feeds the sensor events whose values the recorder assertions check.
 */
package com.tellaza.quicktouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.draterex.airsigengmulti.ASEngine;
import com.draterex.android_sdk.ASGui;
import com.draterex.android_sdk.NewTutorialActivity;
import com.draterex.android_sdk.TrainingActivity;
import com.draterex.android_sdk.TrainingDotVerifyFragment;
import com.draterex.android_sdk.TryVerifyActivity;
import com.tellaza.quicktouch.draterex.Constant;
import com.tellaza.quicktouch.model.AppInfo;
import com.tellaza.quicktouch.service.QuickTouchService;
import com.tellaza.quicktouch.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

/**
 * Gesture shortcuts, on a phone with motion sensors. The engine core refuses its licence, so
 * every training and verification ends in "Invalid license." and no shortcut is ever stored.
 * NATIVE graphics: in LEGACY mode a list's scroll-bar fade kept asking for frames and idling never returned.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DraterexTest.SensorApp.class)
public class DraterexTest {

	/**
	 * The order matters: write() sends each sample's events in this order, so every gyroscope
	 * event arrives after that sample's gravity and linear-acceleration events.
	 */
	private static final int[] MOTION = { Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE };

	/** The app on a phone that has the three motion sensors the engine records. */
	public static class SensorApp extends TestQuickTouchApplication {
		/**
		 * Sensors are added before super.onCreate() so they are already registered when the app's
		 * own start-up runs; with the plain TestQuickTouchApplication the engine reports that no
		 * sensors are available.
		 */
		@Override
		public void onCreate() {
			for (int type : MOTION) {
				shadowOf((SensorManager) getSystemService(SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(type));
			}
			super.onCreate();
		}
	}

	/** The phone's contacts: the picked data row 5 belongs to Ann, who has two numbers. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, and addRow fills its columns by position,
			// so each row's values must follow the column order the app asks for.
			MatrixCursor cursor = new MatrixCursor(projection);
			// First lookup: the picked data row, id 5, yields the name Ann and her contact id 7.
			if (selection.startsWith("_id") && "5".equals(args[0])) {
				cursor.addRow(new Object[] { "Ann", "7" });
			} else if ("7".equals(args[0])) {
				cursor.addRow(new Object[] { "555-0100" });
				cursor.addRow(new Object[] { "555-0199" });
			}
			// Any other query gets an empty cursor with the requested columns.
			return cursor;
		}

		/**
		 * Nothing is stored: the remaining overrides only satisfy ContentProvider, reporting no
		 * type, no inserted row and zero rows changed.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	/**
	 * Set only by startBall(); it stays null in tests that never start the ball, which tells
	 * stopBall() there is nothing to destroy.
	 */
	private ServiceController<QuickTouchService> service;

	@After
	public void stopBall() {
		// FloatView and the service keep static instances: end them as the system would.
		if (service != null && QuickTouchService.getInstance() != null) {
			// Skipped when getInstance() is already null, so a service that a test already ended
			// is not destroyed a second time.
			service.destroy();
		}
	}

	@Test
	public void firstVisitShowsTheTutorialItsOkTheThreeEmptySlotsItsBackCloses() {
		// Started first, so the ball exists before the screen opens and its hiding can be checked.
		View ball = startBall();
		// Read before the screen opens, to show at the end that hiding the ball did not rewrite
		// this preference.
		int openTouch = Utils.getIntPreferences(app, "opentouch");
		ContentFragmentActivity screen = TestSupport.content("draterex");
		// The screen keeps the ball out of the way while it shows.
		assertEquals(View.GONE, ball.getVisibility());
		// Going through all of the tutorial's pages ends it with RESULT_OK, after which the three
		// empty slots are shown.
		assertEquals(Activity.RESULT_OK, runTutorial(screen, true));
		assertEmptySlots(screen);
		// Until one training succeeds, the add prompt opens by itself.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.installBtn));

		// A second screen starts the tutorial again; backing out gives RESULT_CANCELED, the screen
		// finishes and the ball shows again.
		ContentFragmentActivity again = TestSupport.content("draterex");
		assertEquals(Activity.RESULT_CANCELED, runTutorial(again, false));
		assertTrue(again.isFinishing());
		assertEquals(View.VISIBLE, ball.getVisibility());
		// Hiding it for the screen leaves the user's on/off choice as it was.
		assertEquals(openTouch, Utils.getIntPreferences(app, "opentouch"));
	}

	@Test
	public void addingAnAppReachesTrainingWhichTheEngineRefuses() {
		// An installed app with a launcher activity, so that it appears in the add prompt's app
		// grid.
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, launcher);
		ContentFragmentActivity screen = openSlots();
		// The add prompt's install button opens the app grid; the clock is pumped so the grid is
		// filled before it is read.
		ShadowDialog.getLatestDialog().findViewById(R.id.installBtn).performClick();
		TestSupport.pump(500);
		GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dateCustomGrid);
		// The grid is searched by package name because its order depends on every installed app;
		// performItemClick is given no view, only the position.
		for (int i = 0; i < apps.getCount(); i++) {
			if ("com.example.mail".equals(((AppInfo) apps.getItemAtPosition(i)).getPkgName())) {
				apps.performItemClick(null, i, 0);
			}
		}
		// Picking the app should start training for the first slot.
		trainAndExpectRefusal(screen);
	}

	@Test
	public void addingAContactWithSeveralNumbersAsksForOneThenReachesTrainingWhichTheEngineRefuses() {
		// Registered under the contacts authority, so the app's queries after the pick reach
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ContentFragmentActivity screen = openSlots();
		ShadowDialog.getLatestDialog().findViewById(R.id.callBtn).performClick();
		// The call button starts a pick for result; the result is delivered by hand, as the system
		// would deliver it, naming data row 5, which Contacts knows.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "5")));
		TestSupport.pump(100);

		// With two numbers for Ann, a single-choice dialog titled with her name appears, with the
		// first number preselected.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ann", shadowOf(choice).getTitle().toString());
		ListView numbers = choice.getListView();
		assertEquals(2, numbers.getChildCount());
		assertTrue(((RadioButton) numbers.getChildAt(0)).isChecked());
		// Cleared so the check below sees only what choosing a number starts.
		shadowOf(app).clearNextStartedActivities();
		numbers.getChildAt(1).performClick();
		TestSupport.pump(100);
		assertFalse(((RadioButton) numbers.getChildAt(0)).isChecked());
		assertTrue(((RadioButton) numbers.getChildAt(1)).isChecked());
		// Picking a number neither closes the dialog nor starts training; OK does.
		assertTrue(choice.isShowing());
		assertNull(shadowOf(app).peekNextStartedActivity());
		// OK takes the chosen second number and starts training.
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.pump(100);
		trainAndExpectRefusal(screen);
	}

	@Test
	public void deleteAllAsksThenEmptiesTheSlotsAndStopsTheSensors() {
		ContentFragmentActivity screen = openSlots();
		// The add prompt opens by itself on an empty list; it is dismissed so that only the clear
		// flow's dialog is in play.
		ShadowDialog.getLatestDialog().dismiss();
		// Sensors are started by hand so the test can show that clearing stops them.
		ASEngine.getSharedInstance().startSensors();
		ListView slots = (ListView) screen.findViewById(R.id.shortcutList);
		// Kept to show that the list gets a new adapter after clearing, not just a refresh of the
		// old one.
		Object before = slots.getAdapter();
		screen.findViewById(R.id.clearBtn).performClick();
		View ask = decor(ShadowDialog.getLatestDialog());
		assertNotNull(TestSupport.findText(ask, "Delete all gesture shortcuts?"));
		// Confirming clears every slot, rebuilds the list and stops the sensors.
		click(ask, "Confirm");
		assertTrue(slots.getAdapter() != before);
		assertEmptySlots(screen);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void tryVerifyRecordsWhileTheDotIsHeldTheEngineRefusesTheFailToastShowsAndNothingLaunches() {
		View ball = startBall();
		// Asks the GUI to open try-verify for slot index 1008 with an app action; the started
		// intent carries the index and is launched by hand.
		ASGui.getSharedInstance().showTryVerifyActivity(1008, "app:com.example.mail");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(1008, intent.getIntExtra(TryVerifyActivity.INDEX, 0));
		// Cleared so the final check sees only what the verify screen itself starts.
		shadowOf(app).clearNextStartedActivities();
		ActivityController<TryVerifyActivity> controller = Robolectric.buildActivity(TryVerifyActivity.class, intent).setup();
		TryVerifyActivity verify = controller.get();
		// After 600 ms the screen has hidden the ball and the sensors are listening.
		TestSupport.pump(600);
		assertEquals(View.GONE, ball.getVisibility());
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		// OK closes the intro so the touch dot shows.
		click(decor(verify), "OK");
		View dot = verify.findViewById(R.id.touch_dot);
		// Holding the dot records: 20 samples from the three sensors arrive between press and
		// release; the engine refuses them and the fail toast appears.
		touch(dot, MotionEvent.ACTION_DOWN, 200, 500);
		write(20);
		touch(dot, MotionEvent.ACTION_UP, 200, 500);
		TestSupport.pump(300);
		assertNotNull(TestSupport.findText(ShadowToast.getLatestToast().getView(), "Gesture did not match"));
		// Even after the toast's time has passed, the screen stays open and nothing is launched.
		TestSupport.pump(2500);
		assertFalse(verify.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Leaving brings the ball back where the dot was released.
		int[] where = new int[2];
		// The dot's position is read before pausing; on pause the ball takes the dot's x, and its
		// y raised by half the ball's width, e.g. a dot at y=500 and a 40-pixel ball give y=480.
		dot.getLocationOnScreen(where);
		controller.pause();
		assertEquals(View.VISIBLE, ball.getVisibility());
		assertEquals(where[0], params(ball).x);
		assertEquals(where[1] - ball.getWidth() / 2, params(ball).y);
		// Leaving also stops the sensors.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void aPassedTryVerifyCallsTheShortcutsMobileNumberOnceThePassToastIsOver() {
		// The action string carries the number between its first and second colon, and the name
		// after them.
		Intent intent = new Intent(app, TryVerifyActivity.class).putExtra(TryVerifyActivity.INDEX, 1008)
				.putExtra(TryVerifyActivity.ACTION, "number:13812345678:Ann");
		TryVerifyActivity verify = Robolectric.buildActivity(TryVerifyActivity.class, intent).setup().get();
		click(decor(verify), "OK");
		// The engine refuses its licence, so the dot screen's pass is handed on here as the screen hands it on.
		android.app.Fragment dot = verify.getFragmentManager().findFragmentById(R.id.contentContainer);
		((TrainingDotVerifyFragment.TrainingDotVerifyFragmentListener) dot.getArguments()
				.getParcelable(TrainingDotVerifyFragment.LISTENER)).onTrainingFragmentUIInvoke(1, 200, 500);
		// Three seconds let the pass toast end; only then is the call started and the screen
		// finished.
		TestSupport.pump(3000);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The tel: URI holds the number field of the action string.
		assertEquals("tel:13812345678", call.getDataString());
		assertTrue(verify.isFinishing());
	}

	@Test
	public void theBallNeitherStartsSensorsNorRecordsWhileTheEngineHasNoActions() {
		View ball = startBall();
		// The screen is opened and closed without going through its tutorial, so no actions are
		// stored when the ball returns.
		Robolectric.buildActivity(ContentFragmentActivity.class, new Intent().putExtra("action", "draterex")).setup()
				.pause().stop().destroy();
		TestSupport.pump(300);
		// Shown again with no actions: the sensors stay off.
		assertEquals(View.VISIBLE, ball.getVisibility());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// Sensors are started by hand, yet touching the ball while no actions exist records
		// nothing.
		ASEngine engine = ASEngine.getSharedInstance();
		engine.startSensors();
		touch(ball, MotionEvent.ACTION_DOWN, 10, 300);
		write(10);
		// An empty list, not the null seen before startSensors(): the sensors run, but the press
		// on the ball started no recording.
		assertEquals(0, engine.stopRecordingSensor().size());
		touch(ball, MotionEvent.ACTION_UP, 10, 300);
	}

	@Test
	public void theRecorderPairsEachGyroscopeSampleWithTheLatestMotionValuesBetweenStartAndStop() {
		ASEngine engine = ASEngine.getSharedInstance();
		// True because SensorApp registered the three motion sensors.
		assertTrue(engine.isSensorAvailable());
		// Not started: nothing to read.
		assertNull(engine.stopRecordingSensor());
		engine.startSensors();
		// Two samples arrive before recording starts; the recorder returns none of them.
		write(2);
		final boolean[] writing = new boolean[1];
		// The listener's startWriting() must have been called by the time startRecordingSensor
		// returns.
		engine.startRecordingSensor(new ASEngine.OnSensorEventListener() {
			@Override
			public void startWriting() {
				writing[0] = true;
			}
		});
		assertTrue(writing[0]);
		write(3);
		ArrayList<float[]> samples = engine.stopRecordingSensor();
		// One row per gyroscope event, each with ten values: seconds since the first recorded
		// sample, the gyroscope's three values, then the latest linear acceleration (10, 11, 12)
		// and gravity (9, 10, 11).
		assertEquals(3, samples.size());
		assertArrayEquals(new float[] { 0f, 0, 1, 2, 10, 11, 12, 9, 10, 11 }, samples.get(0), 1e-6f);
		// Third sample, i=2: its timestamp is 2 × 10 ms after the first, so 0.02, and its
		// gyroscope values are 2, 3, 4.
		assertArrayEquals(new float[] { 0.02f, 2, 3, 4, 10, 11, 12, 9, 10, 11 }, samples.get(2), 1e-6f);
		// Once recording has stopped, new events are not kept: a second stop returns an empty list
		// while the sensors still run.
		write(2);
		assertEquals(0, engine.stopRecordingSensor().size());
		engine.stopSensors();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	/**
	 * The plain application registers no motion sensors, so the engine finds none.
	 */
	@Test
	@Config(application = TestQuickTouchApplication.class)
	public void withoutMotionSensorsTrainingShowsSensorUnavailableAndReportsFailure() {
		assertFalse(ASEngine.getSharedInstance().isSensorAvailable());
		// heard[0] records that onResult ran, and heard[1] records its isImportSucceeded value.
		final boolean[] heard = new boolean[2];
		ASGui.getSharedInstance().showTrainingActivity(1009, new ASGui.OnTrainingResultListener() {
			@Override
			public void onResult(boolean isRetrain, boolean isImportSucceeded, ASEngine.ASAction action) {
				heard[0] = true;
				heard[1] = isImportSucceeded;
			}
		});
		TrainingActivity training = TestSupport.start(TrainingActivity.class, shadowOf(app).getNextStartedActivity());
		click(decor(training), "Next");
		View record = TestSupport.findText(decor(training), training.getString(R.string.draterex_training_hold_to_write));
		// Press and release with no sensor events; without sensors the screen reports them
		// unavailable and the listener hears a failure.
		touch(record, MotionEvent.ACTION_DOWN, 10, 10);
		touch(record, MotionEvent.ACTION_UP, 10, 10);
		TestSupport.pump(300);
		assertNotNull(TestSupport.findText(decor(training), "Motion sensors are unavailable."));
		assertTrue(heard[0]);
		assertFalse(heard[1]);
	}

	@Test
	public void theStoredModePicksTheEnginePresetAndTheLicenceIsRefused() {
		// With no stored mode the engine uses the Unlock preset.
		assertEquals(ASEngine.ASEnginePreference.Unlock, ASEngine.getSharedInstance().getEnginePreference());
		assertFalse(ASEngine.getSharedInstance().isValidLicense());
		int[] modes = { Constant.SPREF_VAL_MODE_HIGH_SECURE, Constant.SPREF_VAL_MODE_NORMAL };
		ASEngine.ASEnginePreference[] presets = { ASEngine.ASEnginePreference.High_Security, ASEngine.ASEnginePreference.Normal };
		for (int i = 0; i < modes.length; i++) {
			// Each mode is stored in the settings file and application start-up is rerun so the
			// engine preset is chosen again: high-secure gives High_Security, and normal gives
			// Normal.
			app.getSharedPreferences("SHARED_PREFERENCE_SETTINGS", Context.MODE_PRIVATE).edit()
					.putInt(Constant.SPREF_KEY_MODE, modes[i]).commit();
			app.onCreate();
			assertEquals(presets[i], ASEngine.getSharedInstance().getEnginePreference());
		}
	}

	@Test
	public void theMainScreenOpensDraterexActivityWithBothTabs() {
		QuickTouchActivity main = TestSupport.start(QuickTouchActivity.class, null);
		// The "Gesture lists" button starts DraterexActivity, which is then launched by hand with
		// that intent.
		click(decor(main), "Gesture lists");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DraterexActivity.class.getName(), intent.getComponent().getClassName());
		DraterexActivity tabs = TestSupport.start(DraterexActivity.class, intent);
		for (String text : new String[] { "Apps", "Contacts", "No app gesture shortcuts yet", "No contact gesture shortcuts yet" }) {
			assertNotNull(text, TestSupport.findText(decor(tabs), text));
		}
		// The first tab's view is kept to show that clearing replaces it.
		View page = tabs.getSupportFragmentManager().getFragments().get(0).getView();
		// Sensors are started by hand to show that clearing stops them.
		ASEngine.getSharedInstance().startSensors();
		tabs.findViewById(R.id.clearBtn).performClick();
		View ask = decor(ShadowDialog.getLatestDialog());
		assertNotNull(TestSupport.findText(ask, "Delete all gesture shortcuts?"));
		click(ask, "Confirm");
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// The tabs show their lists anew, each still empty.
		assertTrue(tabs.getSupportFragmentManager().getFragments().get(0).getView() != page);
		assertNotNull(TestSupport.findText(decor(tabs), "No app gesture shortcuts yet"));
	}

	/** The draterex screen after the first-run tutorial, with the add prompt open. */
	private ContentFragmentActivity openSlots() {
		ContentFragmentActivity screen = TestSupport.content("draterex");
		runTutorial(screen, true);
		return screen;
	}

	/** Runs the tutorial the screen started through its pages (or back) and hands its result back. */
	private int runTutorial(ContentFragmentActivity screen, boolean finish) {
		// The screen starts the tutorial for result; the tutorial is launched by hand with that
		// intent.
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		NewTutorialActivity tutorial = TestSupport.start(NewTutorialActivity.class, intent);
		if (finish) {
			// These three pages, in this order, end the tutorial with its result set.
			click(decor(tutorial), "How to");
			click(decor(tutorial), "Got it");
			click(decor(tutorial), "Start");
		} else {
			tutorial.onBackPressed();
		}
		assertTrue(tutorial.isFinishing());
		// The tutorial's result code is delivered back to the screen with no data, as the system
		// would deliver it; 100 ms let the screen act on it.
		int result = shadowOf(tutorial).getResultCode();
		shadowOf(screen).receiveResult(intent, result, null);
		TestSupport.pump(100);
		return result;
	}

	/** Training of the first slot: a recorded gesture goes to the engine, which refuses it; the slot stays empty. */
	private void trainAndExpectRefusal(ContentFragmentActivity screen) {
		// Training is taken from the application's started activities, not the screen's; index
		// 1008 is the first slot.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(TrainingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1008, intent.getIntExtra(TrainingActivity.INDEX, -1));
		// Cleared so the later check proves that the refusal starts nothing.
		shadowOf(app).clearNextStartedActivities();
		TrainingActivity training = TestSupport.start(TrainingActivity.class, intent);
		click(decor(training), "Next");
		// The record button is found by its hold-to-write text.
		View record = TestSupport.findText(decor(training), training.getString(R.string.draterex_training_hold_to_write));
		touch(record, MotionEvent.ACTION_DOWN, 10, 10);
		write(20);
		touch(record, MotionEvent.ACTION_UP, 10, 10);
		TestSupport.pump(300);
		assertNotNull(TestSupport.findText(decor(training), "Invalid license."));
		// OK on the refusal message closes training.
		click(decor(training), "OK");
		assertTrue(training.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEmptySlots(screen);
	}

	/**
	 * Counts laid-out rows, so it relies on all three slots fitting on screen; each empty slot
	 * reads "Add a shortcut".
	 */
	private static void assertEmptySlots(Activity screen) {
		ListView slots = (ListView) screen.findViewById(R.id.shortcutList);
		assertEquals(3, slots.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertNotNull(TestSupport.findText(slots.getChildAt(i), "Add a shortcut"));
		}
	}

	/** n gyroscope samples (i, i+1, i+2), each after linear acceleration (10, 11, 12) and gravity (9, 10, 11). */
	private void write(int n) {
		for (int i = 0; i < n; i++) {
			for (int type : MOTION) {
				// Gyroscope values come from i, and the others from the sensor type constant:
				// gravity's 9 and linear acceleration's 10, which give the triples in the comment
				// above.
				float v = type == Sensor.TYPE_GYROSCOPE ? i : type;
				// Timestamps start at one second and step 10 ms per sample, in nanoseconds; e.g.
				// i=2 gives 1,020,000,000.
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(sensors.getDefaultSensor(type)).setValues(new float[] { v, v + 1, v + 2 })
						.setTimestamp(1_000_000_000L + i * 10_000_000L).build());
			}
		}
	}

	private View startBall() {
		// create() then startCommand() with flags 0 and start id 1; pumping lets the service add
		// its ball window.
		service = Robolectric.buildService(QuickTouchService.class).create().startCommand(0, 1);
		TestSupport.pump(300);
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// The ball is the window manager view of system-alert type; if no such view exists,
			// the test fails.
			if (params(view).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
				return view;
			}
		}
		throw new AssertionError("no ball");
	}

	private static WindowManager.LayoutParams params(View view) {
		return (WindowManager.LayoutParams) view.getLayoutParams();
	}

	private static void touch(View view, int action, int x, int y) {
		// Coordinates are in the view's own frame and both times are 0; the event is recycled
		// after dispatch because obtain() takes it from a pool.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void click(View root, String text) {
		// Finds the view showing the text; the assert message names any missing text, and 100 ms
		// of clock run what the click posted.
		View view = TestSupport.findText(root, text);
		assertNotNull(text, view);
		view.performClick();
		TestSupport.pump(100);
	}

	private static View decor(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private static View decor(Dialog dialog) {
		return dialog.getWindow().getDecorView();
	}
}
