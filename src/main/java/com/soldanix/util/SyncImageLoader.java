/*
 * Each cache miss starts its own daemon thread, which waits on lock while loading is paused and
 * then loads only if the window allows it. The result is posted to the main looper, where a
 * drawable is cached under its url and handed to the listener.
 */
package com.soldanix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 列表图片的异步加载：每张图在自己的线程里取（HTTP GET；超过1000个字符的文字是内嵌的Base64图片），
 * 结果在UI线程回调。lock()后新的加载先等待，unlock()后只加载setLoadLimit范围内的位置。
 */
public class SyncImageLoader {

	private Object lock = new Object();
	private boolean allowLoad = true;
	/**
	 * Stays true until the first lock(), so every position requested before that loads whatever
	 * the limits are.
	 */
	private boolean firstLoad = true;
	private int startLoadLimit = 0;
	private int stopLoadLimit = 0;

	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Written only by the runnable posted to the main looper. Soft references let the collector
	 * drop drawables, which loadImage then fetches again.
	 */
	private Map<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * 加载结果侦听器，position为loadImage时给的位置
	 */
	public interface OnImageLoadListener {
		public void onImageLoad(Integer position, Drawable drawable);

		public void onError(Integer position);
	}

	/**
	 * 设置可加载的位置范围（含两端）
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// A reversed range is ignored and the previous one kept.
		if (startLoadLimit > stopLoadLimit)
			return;
		this.startLoadLimit = startLoadLimit;
		this.stopLoadLimit = stopLoadLimit;
	}

	public void lock() {
		synchronized (lock) {
			allowLoad = false;
			firstLoad = false;
		}
	}

	public void unlock() {
		synchronized (lock) {
			allowLoad = true;
			lock.notifyAll();
		}
	}

	/**
	 * 已加载过的图片直接返回，否则返回null并在后台加载
	 */
	public Drawable loadImage(final Integer position, final String url, final OnImageLoadListener listener) {
		SoftReference<Drawable> ref = cache.get(url);
		if (ref != null && ref.get() != null)
			return ref.get();
		// A position outside the window after unlock gets neither callback and nothing is cached,
		// so a later request for that url starts a new thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					try {
						// Loops because a wakeup can come while loading is still paused; an
						// interrupt ends the thread with no callback.
						while (!allowLoad)
							lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// 第一次滚动前全部加载，之后只加载可见范围
				if (firstLoad || (position >= startLoadLimit && position <= stopLoadLimit))
					load(position, url, listener);
			}
		});
		thread.setDaemon(true);
		thread.start();
		return null;
	}

	private void load(final Integer position, final String url, final OnImageLoadListener listener) {
		Bitmap bitmap = null;
		try {
			// A Base64 decoding failure yields null, which ends in onError just like a failed GET.
			if (url.length() > 1000) {
				bitmap = ImageCoder.decodeImage(url);
			} else {
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(new HttpGet(url));
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream is = response.getEntity().getContent();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Drawable drawable = bitmap == null ? null : new BitmapDrawable(bitmap);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (drawable != null) {
					// Only successful loads are cached, so a failed url is fetched again on its
					// next request.
					cache.put(url, new SoftReference<Drawable>(drawable));
					listener.onImageLoad(position, drawable);
				} else {
					listener.onError(position);
				}
			}
		});
	}
}
