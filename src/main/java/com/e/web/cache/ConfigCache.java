/*
 * A file cache for response text keyed by a URL string, with each entry valid for one hour after
 * its last write. Each file sits in FileOperator's app directory and is named by the decimal
 * hashCode of the key.
 */
package com.e.web.cache;

import android.util.Log;

import com.soldanix.util.FileOperator;
import com.soldanix.util.FileUtils;

import java.io.File;

public class ConfigCache {
	/**
	 * 配置超时 单位ms
	 * */
	public static final int CONFIG_CACHE_TIMEOUT = 1000 * 60 * 60;

	private static final String TAG = ConfigCache.class.getName();

	/**
	 * 读取
	 * 
	 * @param url
	 * **/
	public static String getUrlCache(String url) {
		if (url == null) {
			return null;
		}
		String cache = null;
		FileOperator fp = new FileOperator();
		String fileName = fp.getAPPDIR() + getCacheDecodeString(url);
		File file = new File(fileName);
		if (file.exists() && file.isFile()) {
			// Example: a file written 30 minutes ago is 1,800,000 ms old, under 3,600,000, so it
			// is read. A negative age means the timestamp lies in the future, and the entry is
			// treated as stale.
			long expiredTime = System.currentTimeMillis()
					- (file.lastModified()); // 上次修改距离现在时间
			Log.d(TAG, file.getAbsolutePath() + " expiredTime:"
					+ (expiredTime / (1000 * 60)) + "min");
			if (expiredTime < 0) {
				cache = null;
			} else if (expiredTime > CONFIG_CACHE_TIMEOUT) {
				cache = null;
			} else {
				cache = FileUtils.readTextFile(file);
			}
		}
		return cache;
	}

	/**
	 * 写入
	 * 
	 * @param url
	 * */

	public static void setUrlCache(String content, String url) {
		// Writes under the same name that getUrlCache reads, which refreshes the modification time
		// and restarts the hour.
		FileOperator fp = new FileOperator();
		String fileName = fp.getAPPDIR() + getCacheDecodeString(url);
		File file = new File(fileName);
		FileUtils.writeTextFile(file, content);
	}

	public static String getCacheDecodeString(String url) {
		String cache = null;
		if (url != null) {
			// Keys with equal hash codes map to the same file.
			cache = String.valueOf(url.hashCode());
		}
		return cache;
	}

}
