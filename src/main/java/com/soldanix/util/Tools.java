/*
 * True only when external storage reports MEDIA_MOUNTED, which is a separate state from a
 * read-only mount.
 */
package com.soldanix.util;

import android.os.Environment;

/**
 * 工具类
 *
 */
public class Tools {

	/**
	 * 是否有SD卡
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
