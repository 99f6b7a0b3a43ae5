package com.e.web.cache;

/**
 * 请求回调
 * 
 */
interface doCallback
{

	/**
	 * 成功
	 * 
	 * @param str
	 *            返回值
	 */
	void onSuccess(String str);
	
	/**
	 * 失败
	 * @param msg String
	 */
	void onFailure(String msg);
}
