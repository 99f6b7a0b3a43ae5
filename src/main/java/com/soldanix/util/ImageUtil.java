/*
 * Loads bitmaps using less memory. Resources decode as RGB_565, files decode at a power-of-two
 * sample size chosen from their bounds, and extractMiniThumb scales to an exact size.
 */
package com.soldanix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片读取与缩放
 *
 */
public class ImageUtil {

	/**
	 * 读取资源图片
	 */
	public static Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	/**
	 * 读取图片文件, 缩小到宽高都不超过size的一半以上
	 */
	public static Bitmap decodeFile(File file, int size) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		int scale = 1;
		// Doubles scale while halving once more still keeps both sides at least size. For example,
		// 1000x800 with size 200 stops at scale 4, about 250x200.
		while (bounds.outWidth / scale / 2 >= size && bounds.outHeight / scale / 2 >= size) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * 生成缩略图
	 * @param recycle 是否回收原图
	 */
	public static Bitmap extractMiniThumb(Bitmap source, int width, int height, boolean recycle) {
		if (source == null) {
			return null;
		}
		Bitmap thumb = Bitmap.createScaledBitmap(source, width, height, true);
		// createScaledBitmap can return the source itself, and recycling it then would also
		// destroy the result.
		if (recycle && thumb != source) {
			source.recycle();
		}
		return thumb;
	}
}
