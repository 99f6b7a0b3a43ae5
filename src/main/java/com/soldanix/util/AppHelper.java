/*
 * Downloads a URL to dir/fileName on a daemon thread, then opens the system package installer for
 * that file. The single listener set through setDownloadFinish gets the file name and a success
 * flag on the download thread, so it must move work to the UI thread itself. install must be given
 * the same dir and fileName.
 */
package com.soldanix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载并安装应用
 */
public class AppHelper {

	private DownloadFinishListener listener;

	/**
	 * 下载结束侦听器（在下载线程上调用）
	 */
	public interface DownloadFinishListener {
		public void downfinish(String fileName, boolean success);
	}

	public void setDownloadFinish(DownloadFinishListener listener) {
		this.listener = listener;
	}

	/**
	 * 在新线程里把url下载到dir/fileName，结束后调用downfinish
	 */
	public void download(final String url, final String dir, final String fileName) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(new HttpGet(url));
					// Only a 200 response writes the file; any other status leaves success false
					// and creates no file.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						InputStream is = response.getEntity().getContent();
						OutputStream os = new FileOutputStream(new File(dir, fileName));
						byte[] buffer = new byte[1024];
						int len;
						while ((len = is.read(buffer)) != -1) {
							os.write(buffer, 0, len);
						}
						os.close();
						is.close();
						success = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The listener is read when the download ends, so one set while the download runs
				// still gets the result; with none set, the result is dropped.
				if (listener != null)
					listener.downfinish(fileName, success);
			}
		});
		// As a daemon thread, it does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 打开系统的安装界面安装dir/fileName
	 */
	public void install(Context context, String dir, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(dir, fileName)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity, such as the application context, start
		// the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
