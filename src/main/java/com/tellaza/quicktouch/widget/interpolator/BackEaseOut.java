package com.tellaza.quicktouch.widget.interpolator;

import android.view.animation.Interpolator;

/**
 * Back ease-out: runs past 1.0 (about 10% at s = 1.70158) and settles back at 1.0.
 */
public class BackEaseOut implements Interpolator {

	private static final float S = 1.70158f;

	@Override
	public float getInterpolation(float input) {
		float t = input - 1f;
		return t * t * ((S + 1f) * t + S) + 1f;
	}
}
