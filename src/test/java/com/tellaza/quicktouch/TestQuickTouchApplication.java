package com.tellaza.quicktouch;

import com.facebook.soloader.SoLoader;

/** Robolectric creates this in place of QuickTouchApplication: SoLoader has no native library dir here. */
public class TestQuickTouchApplication extends QuickTouchApplication {

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
