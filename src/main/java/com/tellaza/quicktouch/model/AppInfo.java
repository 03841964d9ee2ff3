/*
 * Holder that AppInfoController.findApp fills from PackageManager. Its fields are set only in the
 * constructor, and the class exposes them only through getters.
 */
package com.tellaza.quicktouch.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app: label, package name and icon.
 */
public class AppInfo {
	private String appLabel;
	private String pkgName;
	private Drawable appIcon;

	public AppInfo(String appLabel, String pkgName, Drawable appIcon) {
		this.appLabel = appLabel;
		this.pkgName = pkgName;
		this.appIcon = appIcon;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public String getPkgName() {
		return pkgName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}
}
