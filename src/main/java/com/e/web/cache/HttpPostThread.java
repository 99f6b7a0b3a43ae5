/*
 * A thread that performs one form POST through a shared HttpClient and reports to an ICallBack:
 * call receives the cached or received text, and error signals a failure. To use a fresh
 * ConfigCache entry for the url plus parameters instead of the network, callers invoke
 * isCahce(true) before start. This class reads the cache but never writes it. Cancellation goes
 * through interrupt, which shuts down the client's connection manager to unblock I/O. run checks
 * the interrupt flag before the cache step, before the request and before reporting an error.
 */
package com.e.web.cache;

import android.util.Log;

import com.soldanix.util.ICallBack;
import com.soldanix.util.StreamTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.message.BasicNameValuePair;

/**
 * Post请求线程
 * 
 */
public class HttpPostThread extends Thread
{
	private String tag = "HttpPostThread";
	private NameValuePair[] pair;
	private String para = "";

	/**
	 * 请求地址
	 */
	private String url;
	private ArrayList<BasicNameValuePair> params = null;
	private ICallBack callBack = null;
	private PostMethod httpPost = null;
	private HttpClient httpClient = null;
	private int CONNECTION_TIMEOUT = 1000 * 60 * 60;
	private File tempFile;
	/**
	 * 是否获取缓存
	 */
	private boolean isCache = false;

	public HttpPostThread(HttpClient httpClient, String url,
			ArrayList<BasicNameValuePair> params, ICallBack callBack)
	{
		this.httpClient = httpClient;
		this.url = url;
		this.params = params;
		this.callBack = callBack;
		httpPost = new PostMethod(url);

		httpPost.addRequestHeader("Connection", "Keep-Alive");
		httpPost.addRequestHeader("Charset", "UTF-8");
		httpPost.addRequestHeader("Content-Type",
				"application/x-www-form-urlencoded");
		httpPost.getParams().setParameter("http.socket.timeout",
				CONNECTION_TIMEOUT);
	}

	/**
	 * Only logs; it releases nothing.
	 */
	public void destroy()
	{
		Log.i(tag, " ->  HttpPostThread is destroy");
	}

	@Override
	public void interrupt()
	{
		// The cast fails unless the client was built with a SimpleHttpConnectionManager, as
		// AsyncHttpClient does.
		SimpleHttpConnectionManager manager = (SimpleHttpConnectionManager) httpClient
				.getHttpConnectionManager();
		manager.shutdown();
		// Setting the flag lets run's isInterrupted checks skip the cache callback and error().
		super.interrupt();
	}

	@Override
	public void run()
	{
		buildNameValuePair(params);
		if (!isInterrupted())
		{
			if (isCache)
			{
				// 如果无缓存读取网络
				String str = getCache();
				if (str != null)
				{
					// With no callback, a cache hit falls through to the network request.
					if (callBack != null)
					{
						if (!isInterrupted())
						{
							callBack.call(str);
							Log.i(tag, "获取缓存");
						}
						// Returns even when interrupted, so a cancelled cache hit reports nothing.
						return;
					}
				}
			}

			// 网络请求
			try
			{
				if (!isInterrupted())
				{
					httpPost.setRequestBody(pair);
					httpClient.executeMethod(httpPost);
					String response = "";
					// An OutOfMemoryError while reading is reported as a failed request.
					try
					{
						response = StreamTool.readString(httpPost
								.getResponseBodyAsStream());

					} catch (OutOfMemoryError e)
					{
						e.printStackTrace();
						throw new IOException(e);
					}
					httpPost.releaseConnection();
					if (callBack != null)
					{
						try
						{
							// Reached even if the thread was interrupted after the read finished,
							// since no flag check comes before it.
							callBack.call(response);
						} catch (OutOfMemoryError e)
						{
							// An OutOfMemoryError thrown by the callback is only printed and does
							// not lead to error().
							e.printStackTrace();
						}
					}
					if (isInterrupted())
					{
					}

				}
			} catch (Exception e)
			{
				// Failures (IllegalStateException, IOException and the rest) are logged and, unless
				// the request was cancelled, reported through the callback's error().
				e.printStackTrace();
				if (callBack != null && !isInterrupted())
				{
					callBack.error();
				}
			}
		}
	}

	/**
	 * 是否读取缓存
	 * 
	 * @param isCache
	 */
	public void isCahce(boolean isCache)
	{
		// run reads this once, so it must be set before start.
		this.isCache = isCache;
	}

	/**
	 * 构建BasicNameValuePair
	 * 
	 * @param params
	 * @return httpparams BasicNameValuePair
	 * */

	private NameValuePair[] buildNameValuePair(
			ArrayList<BasicNameValuePair> params)
	{
		if (params != null)
		{
			int len = params.size();
			pair = new NameValuePair[len];
			for (int i = 0; i < len; i++)
			{
				BasicNameValuePair param = params.get(i);
				pair[i] = new NameValuePair(param.getName(), param.getValue());
				// Joined without separators into the cache key suffix; for example, a=1 and b=2
				// give "a1b2".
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
	 * 
	 * @return String
	 */
	private String getCache()
	{
		return ConfigCache.getUrlCache(this.url + para);
	}
}
