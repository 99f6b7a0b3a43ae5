/*
 * Runs one form POST on an AsyncTask background thread and can answer from, or fill, the
 * ConfigCache file cache. doInBackground first builds the request body, which also produces para,
 * the parameter part of the cache key. If isCache is set, a handler exists and a fresh cached text
 * is found, that text goes to the handler and no request is made. Otherwise the response text goes
 * to onSuccess, and any exception sends a fixed message to onFailure. The task always returns
 * null, so results travel only through the handler.
 */
package com.e.web.cache;

import android.os.AsyncTask;
import android.util.Log;

import com.soldanix.util.StreamTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.message.BasicNameValuePair;

/**
 * Post请求
 * 
 */
public class HttpPostAsyncTask extends
		AsyncTask<String, Integer, List<Map<String, String>>>
{
	private String tag = "HttpPostAsyncTask";
	private NameValuePair[] pair;
	private String para = "";

	/**
	 * 请求地址
	 */
	private String url;
	private ArrayList<BasicNameValuePair> params = null;
	private AsyncHttpResponseHandler handler = null;
	private PostMethod httpPost = null;
	private HttpClient httpClient = null;
	/**
	 * One hour, set only as this method's socket read timeout.
	 */
	private int CONNECTION_TIMEOUT = 1000 * 60 * 60;
	/**
	 * 是否进行缓存
	 */
	private boolean save = false;

	/**
	 * 是否获取缓存
	 */
	private boolean isCache = false;
	
	public HttpPostAsyncTask(HttpClient httpClient, String url,
			ArrayList<BasicNameValuePair> params,
			AsyncHttpResponseHandler handler, boolean save, boolean isCache)
	{
		this.httpClient = httpClient;
		this.url = url;
		this.params = params;
		this.handler = handler;
		this.save = save;
		this.isCache = isCache;
		httpPost = new PostMethod(url);

		httpPost.addRequestHeader("Connection", "Keep-Alive");
		httpPost.addRequestHeader("Charset", "UTF-8");
		httpPost.addRequestHeader("Content-Type",
				"application/x-www-form-urlencoded");
		httpPost.getParams().setParameter("http.socket.timeout",
				CONNECTION_TIMEOUT);
	}

	@Override
	protected List<Map<String, String>> doInBackground(String... arg0)
	{
		// Must run before getCache because it fills para, which is part of the cache key.
		buildNameValuePair(params);
		if (isCache)
		{
			// 如果无缓存读取网络
			String str = getCache();
			if (str != null)
			{
				// With no handler, a cache hit is ignored and the network is used.
				if (handler != null)
				{
					handler.onSuccess(str);
					Log.i(tag, "获取缓存");
					return null;
				}
			}
		}

		// 网络请求
		try
		{
			// Skips the network when the task has already been cancelled.
			if(!isCancelled()){
			Log.i(tag, "网络请求数据");
			httpPost.setRequestBody(pair);
			httpClient.executeMethod(httpPost);
			byte[] buff = StreamTool.readInputStream(httpPost
					.getResponseBodyAsStream());
			// Decoded with the platform default charset.
			String response = new String(buff);
			httpPost.releaseConnection();
			if (handler != null)
			{
				if (response != null)
				{
					Log.i(tag, "网络请求数据成功");
					handler.onSuccess(response);
				}
			}
			// Runs only when the body was read without an exception, after the handler has been
			// called, so a failed request never overwrites a cached copy.
			if (save)
			{
				saveCache(response);
				Log.i(tag, "保存数据");
			}
			}
		} catch (IllegalStateException e)
		{
			System.out.println("-------> http " + e.getMessage());
			e.printStackTrace();
			if (handler != null)
			{
				handler.onFailure("网络连接错误 ");
			}
		} catch (IOException e)
		{
			if (handler != null)
			{
				handler.onFailure("网络连接错误 ");
			}
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
			if (handler != null)
			{
				handler.onFailure("网络连接错误 ");
			}
		} finally
		{
			// Runs on every path, including after cancellation and exceptions.
			httpPost.releaseConnection();
		}

		return null;
	}

	@Override
	protected void onPostExecute(List<Map<String, String>> result)
	{
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
	}

	/**
	 * 构建BasicNameValuePair
	 * 
	 * @param params
	 * @return httpparams BasicNameValuePair
	 * */

	private NameValuePair[] buildNameValuePair(ArrayList<BasicNameValuePair> params)
	{
		if (params != null)
		{
			int len = params.size();
			// A null list leaves pair null and para empty, so the cache key is the bare url.
			pair = new NameValuePair[len];
			for (int i = 0; i < len; i++)
			{
				BasicNameValuePair param = params.get(i);
				pair[i] = new NameValuePair(param.getName(), param.getValue());
				// Names and values are joined with no separator; for example, a=1 and b=2 give
				// "a1b2".
				para = para + param.getName() + param.getValue();
			}
			return pair;
		} else
		{
			return null;
		}
	}
	/**
	 * 获取缓存
	 * @return String
	 */
	private String getCache()
	{
		return ConfigCache.getUrlCache(this.url + para);
	}

	/**
	 * 保存缓存
	 * 
	 * @param str
	 */
	private void saveCache(String str)
	{
		ConfigCache.setUrlCache(str, this.url + para);
	}

}
