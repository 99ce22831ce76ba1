/*
 * Scales lengths from a 480-pixel-wide design to the current screen width. p returns rounded
 * pixels, and sp further divides by scaledDensity to give a text size in sp. For example, 24
 * design pixels on a 1080-pixel-wide screen give 54 px, and with scaledDensity 3 that is 18 sp.
 */
package com.sohu.passport.shiled.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 按480像素宽的设计稿换算长度
 */
public class Metric {

	private static final float DESIGN_WIDTH = 480f;

	public static int p(int pixels, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The multiplication is done in int and the division in float; the result is rounded to
		// the nearest pixel.
		return Math.round(pixels * dm.widthPixels / DESIGN_WIDTH);
	}

	public static float sp(int pixels, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return pixels * dm.widthPixels / DESIGN_WIDTH / dm.scaledDensity;
	}
}
