/*
 * Loads bitmaps for image views or callbacks on one background daemon thread. display and download
 * push requests onto a shared stack, and the worker waits on that stack's monitor and pops the
 * newest request first. getBitmap resolves each request from the file cache, from an HTTP GET, or
 * from a long encoded string through ImageCoder. A decoded bitmap goes into the memory cache, then
 * to the view on the UI thread if the view's latest url still matches, or to a Handler message for
 * callbacks. The worker starts with the first queued request.
 */
package com.e.web.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.soldanix.util.ImageCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("HandlerLeak")
public class ImageLoader
{
	public static final String TAG ="ImageLoader";

	/**
	 * Pending requests, shared by callers and the worker; pushes and pops synchronize on
	 * queue.views.
	 */
	StoresQueue queue;
	/**
	 * Started once, by queuePhoto, while its state is NEW; a finished Thread cannot be started
	 * again.
	 */
	LoaderdThread thread;



	MemoryCache memoryCache = new MemoryCache();
	FileCache fileCache;
	/**
	 * Latest url requested per view, checked by the worker so a reused view shows only its newest
	 * image; weak keys let views be collected.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * decodeFile keeps halving while both dimensions stay at least this large.
	 */
	public int REQUIRED_SIZE = 600;

	public ImageLoader(Context context)
	{
		queue = new StoresQueue();
		thread = new LoaderdThread();
		fileCache = new FileCache(context);
	}

	/**
	 * The url is recorded before queueing, so a result that arrives for an older url is not
	 * applied to this view.
	 */
	public void display(String url, ImageView imageView)
	{
		// 放到内部类控件对象
		imageViews.put(imageView, url);
		queuePhoto(url,imageView,null);
	}

	public interface ImgCallBack
	{
		public void refresh(String url,Bitmap bmp);
	}

	/**
	 * A memory hit is delivered at once; otherwise the callback runs later through a Handler made
	 * here, on the calling thread's looper, which must exist. With a null callBack the image is
	 * still queued and only fills the caches.
	 */
	public void download(final String url,final ImgCallBack callBack)
	{
		Bitmap bmp = memoryCache.get(url);
		if (bmp != null && callBack != null)
		{
			callBack.refresh(url,bmp);
		}
		else
		{
			Handler handler =  new Handler()
			{
				@Override
				public void handleMessage(android.os.Message msg)
				{
					Bitmap bitmap = (Bitmap) msg.obj;
					if (callBack != null)
						callBack.refresh(url,bitmap);

				}
			};




			queuePhoto(url, null,handler);

		}
	}

	/**
	 * For a view, clean first drops that view's older pending entries; notifyAll wakes the worker
	 * if it waits on an empty stack.
	 */
	private void queuePhoto(String url, ImageView imageView,Handler handler)
	{
		// 将存储对象放进去,
		if (imageView != null)
			queue.clean(imageView);

		UrlAndView p = new UrlAndView(url, imageView,handler);
		synchronized (queue.views)
		{
			queue.views.push(p);
			queue.views.notifyAll();
		}
		// 启动线程
		if (thread.getState() == Thread.State.NEW)
		{
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 *
	 * @param url
	 * @return 为空时,位置为空,没有图片, 并且位置cache则应该没有图片
	 */
	public Bitmap getBitmap(String url)
	{
		// 从本地 或者 网络 获取
		if(url == null)
			return null;
		else 
		{
			// Strings over 1000 characters are taken as encoded image data, not URLs; both paths
			// cache under the full string.
			if(url.length() > 1000)
				return getBitmapFromStr(url);
			else
				return getBitmapFromUrl(url);
		}
	}

	/**
	 * File cache first; on a miss the HTTP body is streamed into the cache file and decoded from
	 * there.
	 */
	private Bitmap getBitmapFromUrl(String url)
	{
		// 如果url为空 则认为没有图片

		Bitmap bmp = null;
		if (url == null || url.trim().length() == 0)
			return bmp;
		File f = fileCache.getFile(url);
		bmp = decodeFile(f);
		if (bmp == null)
		{
			// 下载资源
			try
			{ 
				Log.i(TAG, "url  = "+url);
				OutputStream os = new FileOutputStream(f);
				HttpClient client = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet(url);
				try
				{
					HttpResponse getResponse = client.execute(getRequest);
					final int statusCode = getResponse.getStatusLine()
							.getStatusCode();
					// The empty cache file created above decodes to null later, so the next
					// request downloads again.
					if (statusCode != HttpStatus.SC_OK)
					{
						return null;
					}
					final HttpEntity getResponseEntity = getResponse
							.getEntity();
					if (getResponseEntity != null)
					{
						InputStream is = getResponseEntity.getContent();
						copyStream(new FlushedInputStream(is), os);
						bmp = decodeFile(f);
						if (os != null)
							os.close();

						if (is != null)
							is.close();

						getResponseEntity.consumeContent();
					}
					return bmp;
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
					return null;
				}
				finally
				{
					// Runs on every exit, including the early non-200 return, closing the file and
					// shutting down the client's connections.
					os.close();
					client.getConnectionManager().shutdown();
				}
			}
			catch (Exception ex)
			{
				Log.w(TAG, ex.toString());
				// Any exception removes the partial file so a later call retries the download.
				f.delete();
				return null;
			}

		}
		return bmp;

	}

	/**
	 * ImageCoder writes the decoded image into the cache file only on a miss and reports success.
	 */
	private Bitmap getBitmapFromStr(String str)
	{
		File f = fileCache.getFile(str);
		Bitmap bmp = decodeFile(f);
		if (bmp == null)	//无缓存
		{
			boolean isGot = ImageCoder.decodeImage(str, f);
			if(isGot)
			{
				bmp = decodeFile(f);
			}
		}

		return bmp;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; errors are logged and rethrown so
	 * getBitmapFromUrl deletes the partial file.
	 */
	private void copyStream(InputStream is, OutputStream os) throws IOException
	{
		try
		{
			byte[] temp = new byte[1024];
			int i = 0;
			while ((i = is.read(temp, 0, temp.length)) != -1)
			{
				os.write(temp, 0, i);
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * skip keeps going until n bytes are skipped or the stream ends; when the wrapped skip returns
	 * 0 it reads one byte to make progress, e.g. n=10: skip gives 0, read takes 1, then skip(9) is
	 * asked.
	 */
	class FlushedInputStream extends FilterInputStream
	{
		public FlushedInputStream(InputStream inputStream)
		{
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException
		{
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n)
			{
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L)
				{
					int by = read();
					if (by < 0)
						break;
					else
						bytesSkipped = 1;
				}

				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * Two passes: bounds only, then a power-of-two inSampleSize. Example: 2600x1400 with 600
	 * halves once to 1300x700, then 350 is below 600, so scale is 2. Returns null on a missing
	 * file, IO error or out of memory.
	 */
	private Bitmap decodeFile(File f)
	{
		Bitmap bmp = null;
		if (f != null)
		{
			try
			{

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				InputStream in = new FileInputStream(f);
				BitmapFactory.decodeStream(in, null, o);
				in.close();

				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				int scale = 1;
				while (true)
				{
					if (width_tmp / 2 >= REQUIRED_SIZE
							&& height_tmp / 2 >= REQUIRED_SIZE)
					{
						width_tmp /= 2;
						height_tmp /= 2;
						scale *= 2;
					}
					else
					{
						break;
					}
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				in = new FileInputStream(f);
				try
				{
					bmp = BitmapFactory.decodeStream(in, null, o2);
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
					return null;
				}
				finally
				{
					in.close();
				}

			}
			catch (FileNotFoundException e)
			{
				Log.e(TAG, "FileNotFoundException : " + f.getName()
						+ "  open failed ," + "no such file or directory ");

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return bmp;

	}

	// 核心处理,存对象队列
	private class UrlAndView
	{
		/**
		 * One request: iv is set for display, handler for download callbacks; the other is null.
		 */
		public ImageView iv;
		public String url;
		public Handler handler;

		public UrlAndView(String u, ImageView i,Handler h)
		{
			iv = i;
			url = u;
			handler = h;
		}
	}

	class StoresQueue
	{
		private Stack<UrlAndView> views = new Stack<UrlAndView>();

		/**
		 * Drops pending entries aimed at this view, compared by reference.
		 */
		public void clean(ImageView view)
		{

			if (views != null && views.size() >= 1)
			{
				for (int j = 0; j < views.size(); j++)
				{
					try
					{
						if (views.get(j) != null && views.get(j).iv == view)
						{
							try
							{
								views.remove(j);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					 
					}
				}
			}

		}
	}


	/**
	 * Waits while the stack is empty, pops under the lock, then loads outside it so callers can
	 * keep pushing during network I/O.
	 */
	class LoaderdThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				while (true)
				{
					// 判断是否有要显示的
					synchronized (queue.views)
					{
						if (queue.views.size() == 0)
						{
							// wait releases the monitor until queuePhoto's notifyAll; an interrupt
							// here throws InterruptedException and ends the thread.
							queue.views.wait();
						}
					}
					if (queue.views.size() != 0)
					{
						UrlAndView p = null;
						synchronized (queue.views)
						{
							try
							{
								p = queue.views.pop();
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}

						if (p != null)
						{
							Bitmap bmp = getBitmap(p.url);
							if (bmp != null)
							{
								// 缓存
								memoryCache.put(p.url, bmp);

								if (p.iv != null)
								{
									String tag = imageViews.get(p.iv);
									// Skips the view if it has since been given a different url.
									if (tag != null && tag.equals(p.url))
									{
										BitmapDisplayer bd = new BitmapDisplayer(
												bmp, p.iv);
										// The view's context must be an Activity; setImageBitmap
										// has to run on the UI thread.
										Activity a = (Activity) p.iv
												.getContext();
										a.runOnUiThread(bd);
									}
								}
								if (p.handler != null)
								{
									// The bitmap travels as msg.obj to download's handler.
									android.os.Message msg = p.handler
											.obtainMessage(0, bmp);
									msg.sendToTarget();
								}

							}
						}

					}
					// Thread.interrupted clears the flag; returning ends the worker when
					// stopThread interrupts between loads.
					if (Thread.interrupted())
						return;
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	// 子线程,回调UI线程
	class BitmapDisplayer implements Runnable
	{
		Bitmap bitmap;
		ImageView imageView;

		public BitmapDisplayer(Bitmap b, ImageView i)
		{
			bitmap = b;
			imageView = i;

		}

		@Override
		public void run()
		{
			if (bitmap != null)
			{
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	public void stopThread()
	{
		thread.interrupt();
	}

	// //////////////进行内存,SD卡,删除操作

	public void clearCache()
	{

		// Pending requests stay queued; only cached bitmaps and files are dropped.
		memoryCache.clear();
		fileCache.clear();
	}

}
