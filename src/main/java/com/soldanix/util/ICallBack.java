package com.soldanix.util;

import android.util.Log;

/**
 * 请求回调函数(接口实现类)
 *
 */
public class ICallBack implements doCallback {

	public String jsonStr;
	
	
	
	@Override
	public void call(String result) {
		if (result != null) {
			Log.i("---", result);
			// Strips a wrapper such as callback({"a":"b"}) down to {"a":"b"}: it starts after
			// "callback" plus one character and ends before the last ")".
			jsonStr = result.substring("callback".length() + 1,result.lastIndexOf(")"));
		}
	}
	
	@Override
	public void error() {
	}
}
