/*
 * Stores authorization strings per platform in the private SharedPreferences file named weibo.
 * Each key is the platform name plus an index, so put(c, "qq", a, b) writes qq0 and qq1, and
 * get(c, "qq", 2) reads them back.
 */
package com.e.web.weibo;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存各平台的微博授权，平台名加序号为键
 */
public class Storage {
	private static final String NAME = "weibo";

	/**
	 * 读取平台保存的授权
	 * 
	 * @param size
	 *            项数
	 * @return 没有保存时各项为空串
	 */
	String[] get(Context c, String platform, int size) {
		SharedPreferences preferences = prefs(c);
		String[] key = new String[size];
		for (int i = 0; i < size; i++) {
			key[i] = preferences.getString(platform + i, "");
		}
		return key;
	}

	/**
	 * 保存平台的授权
	 */
	void put(Context c, String platform, String... key) {
		SharedPreferences.Editor editor = prefs(c).edit();
		for (int i = 0; i < key.length; i++) {
			editor.putString(platform + i, key[i]);
		}
		// commit writes synchronously, so a get right after put sees the new values.
		editor.commit();
	}

	/**
	 * 清除所有平台的授权
	 */
	public void clean(Context c) {
		// clear removes every key in the file, so all platforms lose their saved authorization
		// together.
		prefs(c).edit().clear().commit();
	}

	/**
	 * 退出登录时没有Context可用，用本应用清除所有平台的授权
	 */
	void clean() {
		clean(ActivityThread.currentApplication());
	}

	private SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
