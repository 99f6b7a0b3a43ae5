/*
 * Holds an AsyncHttpResponseHandler, created with each instance, next to a login method.
 */
package com.soldanix.util;

import com.e.web.cache.AsyncHttpResponseHandler;

public class NetControl {

	private AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler();
	/**
	 * 登录
	 */
	public void login(){
		
		
	}
	
	
}
