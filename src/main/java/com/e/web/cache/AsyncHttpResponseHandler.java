/*
 * Turns a response wrapped as a callback call into a TotalResponse and posts it to this Handler's
 * thread. A message with what 0 carries the parsed object; what 1 carries a failure text.
 * Background code calls onSuccess or onFailure, and subclasses act on the result in handleMessage.
 */
package com.e.web.cache;

import android.os.Handler;
import android.os.Message;

import com.e.web.model.TotalResponse;
import com.soldanix.util.JsonUtil;

/**
 * 回调的
 * 
 */
public class AsyncHttpResponseHandler extends Handler implements doCallback
{
	private String json;

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
	}

	/**
	 * Drops "callback".length() + 1 = 9 leading characters and the last one, keeping the JSON
	 * between the parentheses; json keeps it for getJson.
	 */
	@Override
	public void onSuccess(String str)
	{
		// 处理JSON字符串回调String
		// callback({"bid":"10","webDisplayNum":2})

		json = str.substring("callback".length() + 1, str.length() - 1);
		// 自定义类
		TotalResponse response = JsonUtil.parseJson(json, TotalResponse.class);
		Message msg = obtainMessage(0, response);
		sendMessage(msg);
	}

	@Override
	public void onFailure(String msg)
	{
		Message m = obtainMessage(1, msg);
		sendMessage(m);
	}

	public String getJson()
	{
		return this.json;
	}
}
