/*
 * Handles Sina weibo. author reuses a saved token or starts Oauth2 authorization with request code
 * 0. sendWeibo posts a status with the current token on a new thread. clean forgets the token and
 * the saved authorizations.
 */
package com.e.web.weibo;

import android.app.Activity;
import android.os.Handler;

/**
 * 新浪微博：授权、分享
 */
public class SinaWeiBo {
	private static final String APP_KEY = "YOUR_SINA_APP_KEY";

	/**
	 * 授权：已保存access token时直接使用，否则打开授权页面
	 * 
	 * @param handler
	 *            接收授权结果的线程
	 */
	public void author(Activity activity, Handler handler) {
		String[] key = new Storage().get(activity, "sina", 1);
		// Storage gives an empty string, never null, for a missing entry, so a length of zero
		// means no saved token.
		if (key[0].length() > 0) {
			Oauth2.getInstance().setAccessToken(key[0]);
		} else {
			Oauth2.getInstance().authorize(activity, "sina", APP_KEY, 0, handler);
		}
	}

	/**
	 * 分享，结果发给handler：1成功，0失败
	 * 
	 * @param text
	 *            分享内容
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 */
	public void sendWeibo(final Handler handler, final String text, final String lat, final String lon) {
		// The token is read on the calling thread before the request thread starts.
		final String token = Oauth2.getInstance().getAccessToken();
		new Thread() {
			@Override
			public void run() {
				String body = ConfigUtil.post("sina", "2/statuses/update.json", "access_token", token, "status", text,
						"lat", lat, "long", lon);
				handler.sendEmptyMessage(body != null ? 1 : 0);
			}
		}.start();
	}

	/**
	 * 退出登录：忘记所有平台的授权
	 */
	public void clean() {
		Oauth2.getInstance().setAccessToken(null);
		new Storage().clean();
	}
}
