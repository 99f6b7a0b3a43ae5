/*
 * Sends one form-encoded POST with Commons HttpClient on a background thread and passes the
 * response text to an ICallBack. The constructor prepares the PostMethod, its headers and a
 * one-hour socket timeout. doInBackground converts the HttpComponents name-value pairs into
 * Commons pairs for the body, executes the request, reads the whole response and calls call(), and
 * any exception leads to error(). The result is always null, so callers get data only through the
 * callback.
 */
package com.soldanix.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.message.BasicNameValuePair;

/**
 * post异步通信(后台) 
 */
public class PostAsyncTask extends AsyncTask<String, Integer, List<Map<String, String>>> {

	private String TAG = "PostAsyncTask";
	private ArrayList<BasicNameValuePair> params = null;
	private ICallBack callbackFun = null;
	private PostMethod httpPost = null;
	private HttpClient httpClient = null;
	private int CONNECTION_TIMEOUT =3600000;
	private String url;
	
	
	public PostAsyncTask(HttpClient _client, String _url, ICallBack _callback, ArrayList<BasicNameValuePair> _params) {
		super();
		httpClient = _client;
		url = _url;
		params = _params;
		callbackFun = _callback;
		httpPost = new PostMethod(url);
		// The form's parameters are encoded in the charset named by Content-Type.
		httpPost.setRequestHeader("Connection", "Keep-Alive");
		httpPost.setRequestHeader("Charset", "UTF-8");
		httpPost.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		httpPost.getParams().setParameter("http.socket.timeout",CONNECTION_TIMEOUT);
	}

	@Override
	protected List<Map<String, String>> doInBackground(String... param) {
		try {
			httpPost.setRequestBody(buildNameValuePair(params));
			httpClient.executeMethod(httpPost);
			// A response with any status reaches call() with its body.
			byte[] buff = StreamTool.readInputStream(httpPost.getResponseBodyAsStream());
			// The bytes are decoded with the platform default charset.
			String result = new String(buff);
			httpPost.releaseConnection();
			if (callbackFun != null && result != null) {
				callbackFun.call(result);
			}
		} catch (IllegalStateException e) {
			System.out.println("-------> http "+e.getMessage());
			e.printStackTrace();
			if (callbackFun != null) {
				callbackFun.error();
			}
		} catch (IOException e) {
			if (callbackFun != null) {
				callbackFun.error();
			}
			System.out.println("网络连接错误 "+e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			// This also catches a NullPointerException from a null params list, and exceptions
			// thrown inside call().
			e.printStackTrace();
			if (callbackFun != null) {
				callbackFun.error();
			}
		} finally {
			// A failed request releases its connection too.
			httpPost.releaseConnection();
		}
		return null;
	}
	
	 private NameValuePair[] buildNameValuePair(ArrayList<BasicNameValuePair> params) {
		  // An empty list yields an empty array, and so an empty body.
		  int size = params.size();
		  NameValuePair[] pair = new NameValuePair[size]; 
		  
		  for(int i=0;i< size;i++){
		   BasicNameValuePair p = params.get(i);  
		   pair[i] = new NameValuePair(p.getName(),p.getValue());
		  }
		  return pair;
		 }
	 
	protected void onPostExecute(List<Map<String, String>> list) {
		if (isCancelled()) {
		}
	}

}
