/*
 * Maps each key to a file in an images folder under the app cache directory, which the constructor
 * creates. The file name is the key's hashCode, and clear deletes every file in the folder.
 */
package com.e.web.download;

import android.content.Context;

import java.io.File;

/**
 * 图片文件缓存, 文件名取地址的hashCode
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getFile(String key) {
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
