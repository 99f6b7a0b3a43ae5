/*
 * Converts between bitmaps and Base64 text. Encoding compresses to JPEG at quality 80 and emits
 * Base64 without line breaks. Decoding either builds a bitmap or writes the decoded bytes to a
 * file.
 */
package com.soldanix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片与Base64文本互转
 *
 */
public class ImageCoder {

	/**
	 * 图片转为Base64文本(JPEG)
	 */
	public static String encodeImager(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Base64文本转为图片
	 */
	public static Bitmap decodeImage(String str) {
		try {
			byte[] data = Base64.decode(str, Base64.DEFAULT);
			// decodeByteArray returns null for bytes that are not an image, so null means either
			// bad Base64 or bad image data.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Base64文本解码写入文件
	 */
	public static boolean decodeImage(String str, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The decoded bytes are written as they are, without checking that they form an image.
			out.write(Base64.decode(str, Base64.DEFAULT));
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}
}
