/*
 * Reads the screen size in pixels from the context's resources display metrics, which follow the
 * current configuration, so the width and height swap when the device turns.
 */
package com.jaldario.mc.app.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 工具类
 */
public class Util {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
