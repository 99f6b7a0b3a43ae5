/*
 * Reads a stream to its end in 1 KB chunks into memory and closes it; readString decodes those
 * bytes as UTF-8.
 */
package com.soldanix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流读取工具
 *
 */
public class StreamTool {

	/**
	 * 读出流中的全部字节
	 */
	public static byte[] readInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The stream is closed here, so callers must not use it again after passing it in.
		in.close();
		return out.toByteArray();
	}

	/**
	 * 读出流中的UTF-8文本
	 */
	public static String readString(InputStream in) throws IOException {
		return new String(readInputStream(in), "UTF-8");
	}
}
