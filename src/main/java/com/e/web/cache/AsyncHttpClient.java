/*
 * A process-wide singleton that sends form POST requests on a background thread. getInstance
 * builds one instance on first use. Its HttpClient, set up once in initClient with one-hour
 * connect and read timeouts, is shared by every request. A POST request goes to doPost, which
 * cancels any running HttpPostThread and starts a new daemon thread that posts to serverUrl plus
 * the given path. Results reach the caller only through the ICallBack passed in. Because the
 * thread field is replaced on each call, postCancle reaches only the most recent request.
 */
package com.e.web.cache;

import com.soldanix.util.ICallBack;

import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络连接
 * 
 */
public class AsyncHttpClient
{
	/**
	 * GET请求
	 */
	public final static int GET = 1;
	/**
	 * POST请求
	 */
	public final static int POST = 2;
	/**
	 * BITMAP请求
	 */
	public final static int BITMAP = 3;
	/**
	 * 请求超时时间
	 */
	private static final int REQUEST_TIMEOUT = 1000 * 60 * 60;
	/**
	 * 读取超时时间
	 */
	private static final int SO_TIMEOUT = 1000 * 60 * 60;

	private String tag = "AsyncHttpClient";
	/**
	 * Created on the first getInstance call; the method is synchronized, so concurrent first calls
	 * cannot build two clients.
	 */
	private static AsyncHttpClient instance = null;
	/**
	 * Shared by every HttpPostThread; interrupting one of those threads shuts down this client's
	 * connection manager.
	 */
	private HttpClient client = null;
	/**
	 * Post线程
	 */
	private HttpPostThread thread = null;

	/**
	 * 远程服务器地址
	 */
	private String serverUrl = "http://203.0.113.10/ec_mobile/";

	private AsyncHttpClient()
	{
		initClient();
	}

	/**
	 * 单例
	 * 
	 * @return AsyncHttpClient
	 */
	public static synchronized AsyncHttpClient getInstance()
	{
		if (instance == null)
		{
			instance = new AsyncHttpClient();
		}
		return instance;
	}

	/**
	 * 设置服务器地址
	 * 
	 * @param url
	 *            地址url
	 */
	public void setServerUrl(String url)
	{
		// Only requests started afterwards use it, since doPost prepends it at call time; a base
		// ending in "/" expects paths without a leading slash.
		this.serverUrl = url;
	}

	/**
	 * 网络请求
	 * 
	 * @param type
	 *            Get or Post <br>
	 *            GET or POST
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param callBack
	 *            回调接口
	 */
	public void request(int type, String url,
			ArrayList<BasicNameValuePair> params, ICallBack callBack)
	{
		switch (type)
		{
		case GET:
			break;
		case POST:
			doPost(url, params, callBack);
			break;
		case BITMAP:
			break;
		default:
			break;
		}
	}

	/**
	 * 取消网络连接
	 */
	public void postCancle()
	{
		if (thread != null)
		{
			// The thread's interrupt also shuts down the shared connection manager, which breaks a
			// blocked network read so the thread ends without calling error().
			thread.interrupt();
		}
	}

	/**
	 * 执行Post
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param callBack
	 *            回调接口
	 */
	private void doPost(String url, ArrayList<BasicNameValuePair> params,
			ICallBack callBack)
	{
		try
		{
			// Cancelling first means at most one POST from this client is in flight at a time.
			if (thread != null)
			{
				postCancle();
				thread = null;
			}
			thread = new HttpPostThread(client, serverUrl + url, params,
					callBack);
			// A daemon thread, so an unfinished request does not keep the JVM alive.
			thread.setDaemon(true);
			thread.start();
		} catch (Exception e)
		{
			// A failure to start the thread is only printed; the callback is not told.
			e.printStackTrace();
		}
	}

	/**
	 * 初始化HttpClient 主要用Post方式
	 */
	private void initClient()
	{
		if (client == null)
		{
			HttpClientParams httpClientParams = new HttpClientParams();
			// The true flag makes the manager close its connection after each request;
			// HttpPostThread.interrupt casts to this class, so the manager type must stay.
			HttpConnectionManager httpConnectionManager = new SimpleHttpConnectionManager(
					true);
			client = new HttpClient(httpClientParams, httpConnectionManager);
			HttpConnectionManagerParams params = client
					.getHttpConnectionManager().getParams();
			// Both timeouts are 1000 * 60 * 60 = 3,600,000 ms, one hour.
			params.setConnectionTimeout(REQUEST_TIMEOUT);
			params.setSoTimeout(SO_TIMEOUT);
		}
	}

}
