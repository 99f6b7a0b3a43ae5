/*
 * Runs one HTTP GET on a background thread with a shared HttpComponents client and hands the
 * response text to an ICallBack. doInBackground builds the URL from the base and the query string,
 * sets a 10-second socket timeout and, on a 200 response, reads the body and calls call(). The
 * return value is always null, so results reach callers only through the callback, on the
 * background thread.
 */
package com.soldanix.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * get异步通信(后台)
 *
 */
@SuppressLint("HandlerLeak")
public class GetAsyncTask extends AsyncTask<String, Integer, List<Map<String, String>>> {

	private String params = null;
	private ICallBack callbackFun = null;
	private HttpClient client =null;
	private String TAG = "GetAsyncTask";
	private int CONNECTION_TIMEOUT = 10000;
	private String url;

	
	public GetAsyncTask(HttpClient _client, String _url, ICallBack _callback, String _params) {
		super();
		client = _client;
		url = _url;
		params = _params;
		callbackFun = _callback;
	}

	@Override
	protected List<Map<String, String>> doInBackground(String... param) {
		if (params != null && !params.equals("")) {
			// This appends to the url field itself; AsyncTask lets each instance execute only
			// once, so the query is added once.
			url += "?" + params;
		}
		url = url.replaceAll(" ", "%20");
		Log.i(TAG,url);
		HttpGet httpRequest = new HttpGet(url);
		// The timeout goes on the client's own parameters, so it also applies to later requests
		// made with the same client.
		client.getParams().setIntParameter("http.socket.timeout",CONNECTION_TIMEOUT);
		try {
			// Any other status calls neither call() nor error(); an exception thrown inside call()
			// is caught below and leads to error().
			HttpResponse httpResponse = client.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出响应字符串
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				if (callbackFun != null) {
					callbackFun.call(strResult);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callbackFun != null) {
				callbackFun.error();
			}
		}
		return null;
	}

	protected void onPostExecute(List<Map<String, String>> list) {
		if (isCancelled()) {
		}
	}
}
