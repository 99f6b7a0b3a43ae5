/*
 * Holds one process-wide access token and starts the OAuth2 token flow. authorize opens the
 * platform's authorize page in an authorization activity, using the base address from ConfigUtil.
 * A ResultReceiver then stores the returned token in memory and in Storage. SinaWeiBo and
 * WangYiWeibo set the token and read it from here.
 */
package com.e.web.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import weibo.stub.AuthorizeActivity;

/**
 * OAuth2授权（新浪、网易），保存当前的access token
 */
public class Oauth2 {
	private static Oauth2 instance;
	private String accessToken;

	/**
	 * 单例
	 */
	public static synchronized Oauth2 getInstance() {
		if (instance == null) {
			instance = new Oauth2();
		}
		return instance;
	}

	public String getAccessToken() {
		return accessToken;
	}

	void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * 打开平台的授权页面，得到的access token记下并保存
	 * 
	 * @param appKey
	 *            平台给应用的key
	 * @param handler
	 *            接收token的线程
	 */
	void authorize(Activity activity, final String platform, String appKey, int requestCode, Handler handler) {
		final Context context = activity.getApplicationContext();
		Intent intent = new Intent(activity, AuthorizeActivity.class);
		// With response_type=token, the page returns the token itself instead of a code that must
		// be exchanged.
		intent.putExtra("url", ConfigUtil.getInstance().getServer(platform) + "oauth2/authorize?client_id=" + appKey
				+ "&response_type=token");
		// The authorization page hands the token here before it returns its result to the activity.
		intent.putExtra("receiver", new ResultReceiver(handler) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle data) {
				accessToken = data.getString("access_token");
				// Runs on the given handler's thread and saves the token as the platform's entry
				// 0, which SinaWeiBo.author and WangYiWeibo.getKey read back as key[0].
				new Storage().put(context, platform, accessToken);
			}
		});
		activity.startActivityForResult(intent, requestCode);
	}
}
