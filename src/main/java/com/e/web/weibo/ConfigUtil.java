/*
 * Keeps the chosen weibo platform and a map from platform name to API base address in one shared
 * instance, and posts URL-encoded forms to those addresses. The other weibo classes call getServer
 * to build authorization URLs and call post to send requests. post appends the path to the base
 * address, writes the form as UTF-8, and returns the response body only for HTTP 200.
 */
package com.e.web.weibo;

import com.soldanix.util.StreamTool;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 微博配置：当前分享的平台和各平台的地址
 */
public class ConfigUtil {
	private static ConfigUtil instance;
	/**
	 * 当前微博："sina"、"qq"、"wangyi"、"sohu"
	 */
	private String curWeibo = "sina";
	/**
	 * 各平台的地址，平台名 → 地址
	 */
	private Map<String, String> servers = new HashMap<String, String>();

	/**
	 * Only three platforms get an address here; setServer adds a platform or replaces an address.
	 */
	private ConfigUtil() {
		servers.put("sina", "https://api.weibo.com/");
		servers.put("qq", "https://open.t.qq.com/");
		servers.put("wangyi", "https://api.t.163.com/");
	}

	/**
	 * 单例
	 */
	public static synchronized ConfigUtil getInstance() {
		if (instance == null) {
			instance = new ConfigUtil();
		}
		return instance;
	}

	public String getCurWeibo() {
		return curWeibo;
	}

	public void setCurWeibo(String curWeibo) {
		this.curWeibo = curWeibo;
	}

	/**
	 * 设置平台地址
	 * 
	 * @param platform
	 *            平台名
	 * @param url
	 *            地址，以/结尾
	 */
	public void setServer(String platform, String url) {
		servers.put(platform, url);
	}

	String getServer(String platform) {
		return servers.get(platform);
	}

	/**
	 * 向平台提交表单
	 * 
	 * @param params
	 *            名、值、名、值……
	 * @return 返回200时的内容，否则null
	 */
	static String post(String platform, String path, String... params) {
		try {
			StringBuilder form = new StringBuilder();
			// Params are read in name/value pairs. For example ("a", "x y", "b", "1") gives
			// a=x+y&b=1: only the values are encoded. An odd count hits an index error, which is
			// caught below and treated as a failure.
			for (int i = 0; i < params.length; i += 2) {
				if (i > 0) {
					form.append('&');
				}
				form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(getInstance().getServer(platform) + path).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, even another 2xx, returns null, the same result as a
			// thrown error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return StreamTool.readString(conn.getInputStream());
		} catch (Exception e) {
			// A null value (no key yet) fails here too, and counts as a failed request.
			e.printStackTrace();
			return null;
		}
	}
}
