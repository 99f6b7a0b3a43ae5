package com.soldanix.util;

/**
 * 请求回调接口
 *
 */
public interface doCallback {

	/**
	 * 请求返回
	 * @param result 服务器返回的字符串
	 */
	public void call(String result);

	/**
	 * 请求失败
	 */
	public void error();
}
