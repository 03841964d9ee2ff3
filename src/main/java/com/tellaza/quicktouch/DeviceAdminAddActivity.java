/*
 * When started with the boolean extra "restart" set, sets preference "opentouch" to 1, starts
 * QuickTouchService with restart=true and finishes; otherwise only BaseActivity's onCreate runs
 * and the activity stays open.
 */
package com.tellaza.quicktouch;

import android.content.Intent;
import android.os.Bundle;

import com.tellaza.quicktouch.pub.BaseActivity;
import com.tellaza.quicktouch.service.QuickTouchService;
import com.tellaza.quicktouch.utils.Utils;

public class DeviceAdminAddActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("restart", false)) {
			Utils.setPreferences(this, "opentouch", 1);
			Intent i = new Intent(this.getApplicationContext(),
					QuickTouchService.class);
			i.putExtra("restart", true);
			this.startService(i);

			finish();
		}
	}
}
