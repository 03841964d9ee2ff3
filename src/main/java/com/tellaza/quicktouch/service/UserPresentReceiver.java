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
		// Only the stored value 2 starts the service after unlock; other values do nothing here.
		if(opentouch == 2){
			context.startService(new Intent(context, QuickTouchService.class));			
		}
	}

}
