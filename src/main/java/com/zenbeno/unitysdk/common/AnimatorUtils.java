/*
 * Each helper wraps PropertyValuesHolder.ofFloat for one View property, so several can be passed
 * together to ObjectAnimator.ofPropertyValuesHolder to fade, scale and slide one view in a single
 * animator.
 */
package com.zenbeno.unitysdk.common;

import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Property holders for the SDK screens' animators.
 */
public class AnimatorUtils {
	/**
	 * The values are keyframes: a single value animates from the view's current value to it, and
	 * two or more are run through in order.
	 */
	public static PropertyValuesHolder alpha(float... values) {
		return PropertyValuesHolder.ofFloat(View.ALPHA, values);
	}

	public static PropertyValuesHolder scaleX(float... values) {
		return PropertyValuesHolder.ofFloat(View.SCALE_X, values);
	}

	public static PropertyValuesHolder scaleY(float... values) {
		return PropertyValuesHolder.ofFloat(View.SCALE_Y, values);
	}

	public static PropertyValuesHolder translationX(float... values) {
		return PropertyValuesHolder.ofFloat(View.TRANSLATION_X, values);
	}

	public static PropertyValuesHolder translationY(float... values) {
		return PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, values);
	}
}
