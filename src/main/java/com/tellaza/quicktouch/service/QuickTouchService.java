package com.tellaza.quicktouch.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The floating-ball service: shows the FloatView over other apps while it runs.
 */
public class QuickTouchService extends Service {

	private static QuickTouchService instance;

	/**
	 * The running service, or null when it is not running.
	 */
	public static QuickTouchService getInstance() {
		return instance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the first FloatView.getIntance(), which binds its key handler to it.
		instance = this;
		EventBus.getDefault().register(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FloatView.getIntance().show();
		// Every start (the launcher's switch, unlock, boot, the hidden ball's notification) shows a hidden ball.
		FloatView.getIntance().showView();
		return START_STICKY;
	}

	/**
	 * Posted by the icon pages after a new icon was applied.
	 */
	@Subscriber(tag = "init_icon_style")
	private void initIconStyle(String msg) {
		FloatView.getIntance().settingIcon();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FloatView.getIntance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		FloatView.getIntance().destoryFloatView();
		EventBus.getDefault().unregister(this);
		instance = null;
		super.onDestroy();
	}
}
