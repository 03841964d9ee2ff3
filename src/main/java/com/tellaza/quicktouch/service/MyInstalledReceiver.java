/*
 * Starts QuickTouchService whenever any broadcast reaches this receiver and the service is not
 * already running; the intent's action is read but does not change the outcome.
 */
package com.tellaza.quicktouch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellaza.quicktouch.utils.Utils;

public class MyInstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();

        boolean running = Utils.isServiceRunning(context, QuickTouchService.class.getName());

        if (running == false) {
            Intent mIntent = new Intent(context, QuickTouchService.class);
            context.startService(mIntent);
        }
    }
}
