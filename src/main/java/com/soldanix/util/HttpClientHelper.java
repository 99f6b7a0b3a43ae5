/*
 * Lazily builds and hands out two process-wide HTTP clients, one from Apache HttpComponents and
 * one from Commons HttpClient, both with one-hour connect and read timeouts. Both are static, so
 * every HttpClientHelper instance returns the same objects. The constructor creates only the
 * HttpComponents client; the Commons client is made on the first getClient call.
 */
package com.soldanix.util;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**网络请求客户端类
 */
public class HttpClientHelper {
	private static final int REQUEST_TIMEOUT = 3600000;// 超时设置
	private static final int SO_TIMEOUT = 3600000;// 设置等待数据超时时间3600000毫秒为1小时
	public static Cookie cookie = null;
	private static org.apache.http.client.HttpClient httpClient = null;
	private static HttpClient client = null;

	public HttpClientHelper() {
		initHttpClient();
	}
	
	
	public org.apache.http.client.HttpClient getHttpClient() {
		if(httpClient == null) {
			this.initHttpClient();
		}
		return httpClient;
	}
	
	public HttpClient getClient() {
		if (client == null) {
			this.initClient();
		}
		return client;
	}
	
	private void initClient() {
		if (client == null) {
			client = new HttpClient();
			// The timeouts are set on the connection manager, so they apply to every connection
			// the Commons client opens.
			HttpConnectionManagerParams managerParams = client.getHttpConnectionManager().getParams();  
			managerParams.setConnectionTimeout(REQUEST_TIMEOUT);  
			managerParams.setSoTimeout(SO_TIMEOUT);            
		}
	}

	public void initHttpClient() {
		if (httpClient == null) {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,REQUEST_TIMEOUT);//连接超时 
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);//请求超时 
			httpClient = new DefaultHttpClient(httpParams);
		}
	}

}
