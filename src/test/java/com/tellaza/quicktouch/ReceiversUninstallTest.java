/*
 * Tests the receivers that start QuickTouchService and the "uninstall" screen. Broadcasts go
 * through broadcast, which calls each receiver the manifest declares for the intent directly.
 * Whether a receiver started the service is read from the application shadow's queue of started
 * services, and each read takes one entry off that queue. The uninstall test gives the app a
 * device admin and checks that opening the screen removes it before the system uninstall screen is
 * started.
 */
package com.tellaza.quicktouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tellaza.quicktouch.service.LockBrocast;
import com.tellaza.quicktouch.service.QuickTouchService;
import com.tellaza.quicktouch.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Uninstall, and the receivers that start the floating-ball service. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversUninstallTest {

	/**
	 * The application whose shadow records started services and activities and whose package
	 * manager resolves the receivers.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bootAndUnlockStartTheServiceOnlyWhenTheirSwitchIsOn() throws Exception {
		// Here boot_open 1 and opentouch 2 leave both switches off, so neither broadcast may start
		// the service.
		Utils.setPreferences(app, "boot_open", 1);
		Utils.setPreferences(app, "opentouch", 2);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertNull(shadowOf(app).getNextStartedService());

		// Value 2 for boot_open turns on starting at boot, while opentouch must be 1 to start on
		// unlock.
		Utils.setPreferences(app, "boot_open", 2);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertStarted();
		Utils.setPreferences(app, "opentouch", 1);
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertStarted();
	}

	@Test
	public void packageInstalledStartsTheServiceUnlessItIsRunning() throws Exception {
		// The intent carries package data, so broadcast must deliver it, not sendBroadcast.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app"));
		broadcast(added);
		assertStarted();

		// Listing QuickTouchService among running services makes the receiver skip the start.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, QuickTouchService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		broadcast(added);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void uninstallRemovesTheDeviceAdminAndOpensTheSystemUninstallScreen() {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, LockBrocast.class);
		// Marks LockBrocast as an active admin so the screen has one to remove.
		shadowOf(dpm).setActiveAdmin(admin);
		TestSupport.content("uninstall");
		assertFalse(dpm.isAdminActive(admin));
		assertEquals(app.getString(R.string.del_lock), ShadowToast.getTextOfLatestToast());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals(Uri.parse("package:com.tellaza.quicktouch"), intent.getData());
	}

	/**
	 * Delivers the intent to each receiver the manifest declares for it, as the system does
	 * (Robolectric's sendBroadcast matches manifest receivers by action only, never an intent with data).
	 */
	private void broadcast(Intent intent) throws Exception {
		// Each receiver is built by class name with its no-argument constructor and given the
		// application context.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	/**
	 * Takes the next started service off the queue, so each call checks one start, and a missing
	 * start fails with a NullPointerException.
	 */
	private void assertStarted() {
		assertEquals(QuickTouchService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
