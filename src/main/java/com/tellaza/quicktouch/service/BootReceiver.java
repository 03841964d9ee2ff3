/*
 * Starts QuickTouchService when a broadcast arrives and the stored "boot_open" preference equals
 * 2; any other value leaves the service stopped, and the receipt is logged either way.
 */
package com.tellaza.quicktouch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tellaza.quicktouch.utils.Utils;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utils.getIntPreferences(context, "boot_open") == 2){
            Intent mIntent = new Intent(context, QuickTouchService.class);
            context.startService(mIntent);
        }
        Log.i("startup", "BootReceiver");
    }
}
