/*
 * Reads or writes a whole file as UTF-8 text. Both methods print and swallow I/O errors: reading
 * then returns null, and writing stops early.
 */
package com.soldanix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文本文件读写
 *
 */
public class FileUtils {

	/**
	 * 读文本文件(UTF-8), 失败返回null
	 */
	public static String readTextFile(File file) {
		try {
			// readString closes the stream once it has read all of it.
			return StreamTool.readString(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 写文本文件(UTF-8)
	 */
	public static void writeTextFile(File file, String content) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
