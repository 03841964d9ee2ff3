package com.tellaza.quicktouch.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver whose component LockManager uses to lock the screen.
 */
public class LockBrocast extends DeviceAdminReceiver {
}
