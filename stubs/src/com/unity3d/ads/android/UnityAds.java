// Plain stand-in for the Unity Ads 1.x SDK (com.unity3d.ads.android): an ad service is not rebuilt here,
// so this one never has an ad. Only the members the project calls.
package com.unity3d.ads.android;

import java.util.Map;

/**
 * Ad service that never has an ad to show.
 */
public final class UnityAds {

	private UnityAds() {
	}

	public static boolean canShow() {
		return false;
	}

	/** Shows nothing: there is no ad. */
	public static boolean show(Map<String, Object> options) {
		return false;
	}
}
