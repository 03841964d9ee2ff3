package com.tellaza.quicktouch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding a static, process-wide listener slot with install and uninstall
 * callbacks that each take a package name.
 */
public class UninstallReceiver extends BroadcastReceiver{
	
	public static OnUninstallListener onUninstallListener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
	public interface OnUninstallListener{
		public void onUnistall(String pkgName);
		public void onInstall(String pkgName);
	}

}
