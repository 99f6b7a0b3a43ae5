/*
 * Runs WangYi weibo authorization on top of Oauth2. getKey reads the three saved entries, and init
 * copies the saved token into Oauth2. startOauth runs the OAuth2 page, and setKey saves the token
 * with its expiry and user id.
 */
package com.e.web.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * 网易微博：授权
 */
public class WangYiWeibo {
	private static final String APP_KEY = "YOUR_WANGYI_APP_KEY";
	private static WangYiWeibo instance;

	/**
	 * 单例
	 */
	public static synchronized WangYiWeibo getInstance() {
		if (instance == null) {
			instance = new WangYiWeibo();
		}
		return instance;
	}

	/**
	 * 保存的授权：access token、有效期、用户id，没有时为空串
	 */
	public String[] getKey(Activity activity) {
		return new Storage().get(activity, "wangyi", 3);
	}

	/**
	 * 用保存的授权
	 */
	public void init(Activity activity, String[] key) {
		Oauth2.getInstance().setAccessToken(key[0]);
	}

	/**
	 * 打开授权页面，返回结果码1时access token已记在Oauth2
	 */
	public void startOauth(Activity activity, int requestCode) {
		// The new Handler binds to the calling thread's looper, so the token callback runs on that
		// thread.
		Oauth2.getInstance().authorize(activity, "wangyi", APP_KEY, requestCode, new Handler());
	}

	/**
	 * 保存授权页面返回的授权
	 */
	public void setKey(Activity activity, Intent data) {
		// Reads the token Oauth2 already holds, so it belongs after the authorization result;
		// entries 0 to 2 are token, expires_in and uid.
		new Storage().put(activity, "wangyi", Oauth2.getInstance().getAccessToken(), data.getStringExtra("expires_in"),
				data.getStringExtra("uid"));
	}
}
