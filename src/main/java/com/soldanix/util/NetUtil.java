/*
 * Sends POST form requests through the shared AsyncHttpClient and passes the results to an
 * ICallBack.
 */
package com.soldanix.util;

import com.e.web.cache.AsyncHttpClient;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NetUtil {
	/**
	 * Because this is static, all NetUtil instances share one helper and its clients.
	 */
	public static HttpClientHelper client = new HttpClientHelper();
	public HttpClient httpClient;
	
	/**
	 * 混编post提交
	 * 
	 * @param param
	 *            参数
	 * @param url
	 *            服务器地址
	 * @param _callback
	 *            钩子函数
	 */
	public void doPost(ArrayList<BasicNameValuePair> param,String url, ICallBack _callback) {
		httpClient = client.getHttpClient();
		try {
			AsyncHttpClient.getInstance().request(2, url, param, _callback);
		} catch (Exception e) {
			// Exceptions raised while starting the request are printed and are not reported to the
			// callback.
			e.printStackTrace();
		}

	}
	
}
