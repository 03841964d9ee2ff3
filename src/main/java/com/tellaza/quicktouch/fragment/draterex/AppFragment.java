/*
 * Supplies ShortcutListFragment with the "app" kind and a row label taken from the installed app's
 * name.
 */
package com.tellaza.quicktouch.fragment.draterex;

import android.content.pm.PackageManager;

import com.tellaza.quicktouch.R;

/**
 * The gesture shortcuts that open an app ("app:<package>").
 */
public class AppFragment extends ShortcutListFragment {

	public static AppFragment newInstance() {
		return new AppFragment();
	}

	@Override
	String kind() {
		return "app";
	}

	@Override
	String label(String[] parts) {
		PackageManager packageManager = getActivity().getPackageManager();
		try {
			// parts[1] is the package. If it is no longer installed, the row falls back to showing
			// the package name itself.
			return packageManager.getApplicationLabel(packageManager.getApplicationInfo(parts[1], 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return parts[1];
		}
	}

	@Override
	int emptyTextId() {
		return R.string.draterex_no_app_shortcuts;
	}
}
