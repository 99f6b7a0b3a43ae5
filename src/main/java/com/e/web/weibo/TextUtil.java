package com.e.web.weibo;

/**
 * 文本工具
 */
public class TextUtil {

	/**
	 * 为空或只有空白
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
