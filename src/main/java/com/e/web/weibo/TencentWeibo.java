/*
 * Handles Tencent weibo in three steps. startOauth opens the authorize page. verifi exchanges the
 * returned verifier for a token and secret on a new thread and saves both. startSend posts text
 * with the token held in this single instance. getKey with init(token, secret) restores a saved
 * token instead, and init() clears the token before a new authorization.
 */
package com.e.web.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import weibo.stub.AuthorizeActivity;

/**
 * 腾讯微博：授权（校验码换令牌）、分享
 */
public class TencentWeibo {
	private static final String APP_KEY = "YOUR_QQ_APP_KEY";
	private static TencentWeibo instance;
	/**
	 * 令牌
	 */
	private String token;

	/**
	 * 单例
	 */
	public static synchronized TencentWeibo getInstance() {
		if (instance == null) {
			instance = new TencentWeibo();
		}
		return instance;
	}

	/**
	 * 保存的令牌和密钥，没有时为空串
	 */
	public String[] getKey(Activity activity) {
		// Index 0 is the token and index 1 the secret, the order in which verifi saves them.
		return new Storage().get(activity, "qq", 2);
	}

	/**
	 * 用保存的令牌和密钥
	 */
	public void init(String token, String secret) {
		// The secret only signs requests in the platform SDK, which is not rebuilt; it stays in Storage.
		this.token = token;
	}

	/**
	 * 重新授权前清空令牌
	 */
	public void init() {
		init(null, null);
	}

	/**
	 * 打开授权页面，返回结果码1和校验码"verifier"
	 */
	public void startOauth(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, AuthorizeActivity.class);
		intent.putExtra("url", ConfigUtil.getInstance().getServer("qq") + "cgi-bin/authorize?oauth_consumer_key="
				+ APP_KEY);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 用校验码换令牌和密钥并保存，结果发给handler：what成功，0失败
	 */
	public void verifi(final Handler handler, Activity activity, Intent data, final int what) {
		final Context context = activity.getApplicationContext();
		// The verifier is taken from the activity result before the request thread starts.
		final String verifier = data.getExtras().getString("verifier");
		new Thread() {
			@Override
			public void run() {
				String body = ConfigUtil.post("qq", "cgi-bin/access_token", "oauth_consumer_key", APP_KEY,
						"oauth_verifier", verifier);
				if (body == null) {
					handler.sendEmptyMessage(0);
					return;
				}
				// The answer is a form line: oauth_token=...&oauth_token_secret=...
				String[] key = new String[] { "", "" };
				// For example, oauth_token=abc&oauth_token_secret=xyz gives {abc, xyz}, and a
				// missing pair leaves its slot empty. The = in each prefix stops the secret pair
				// from matching the token test.
				for (String pair : body.trim().split("&")) {
					if (pair.startsWith("oauth_token=")) {
						key[0] = pair.substring("oauth_token=".length());
					} else if (pair.startsWith("oauth_token_secret=")) {
						key[1] = pair.substring("oauth_token_secret=".length());
					}
				}
				init(key[0], key[1]);
				new Storage().put(context, "qq", key);
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	/**
	 * 分享，结果发给handler：what成功，0失败
	 */
	public void startSend(Activity activity, final Handler handler, final String text, final int what) {
		new Thread() {
			@Override
			public void run() {
				String body = ConfigUtil.post("qq", "api/t/add", "oauth_consumer_key", APP_KEY, "oauth_token", token,
						"format", "json", "content", text);
				// The caller's what code is sent on success and 0 on failure.
				handler.sendEmptyMessage(body != null ? what : 0);
			}
		}.start();
	}
}
