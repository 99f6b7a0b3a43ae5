/*
 * Reads screen metrics from the given context's resources. dp2Px scales by the display density, so
 * 10 dp at density 2.0 gives 20 px; the other two methods return the display height and width in
 * pixels.
 */
package com.soldanix.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

/**
 * 屏幕尺寸工具
 *
 */
public class DensityUtil {

	/**
	 * dp转像素
	 */
	public static float dp2Px(Activity activity, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
	}

	/**
	 * 屏幕高度(像素)
	 */
	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getDisPlayWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
