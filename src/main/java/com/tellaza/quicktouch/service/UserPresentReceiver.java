/*
 * On each broadcast it reads the integer preference "opentouch" and, when it is 1, starts
 * QuickTouchService.
 */
package com.tellaza.quicktouch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellaza.quicktouch.utils.Utils;

/**
 * 解锁广播，
 */
public class UserPresentReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int opentouch = Utils.getIntPreferences(context, "opentouch");
		// Only a ball switched on (1) is started after unlock.
		if(opentouch == 1){
			context.startService(new Intent(context, QuickTouchService.class));			
		}
	}

}
