/*
 * Delegates to Validator.isEmpty, so the result is true for null or for text that is only
 * whitespace.
 */
package com.e.web.weibo;

import com.soldanix.util.Validator;

/**
 * 文本工具
 */
public class TextUtil {

	/**
	 * 为空或只有空白
	 */
	public static boolean isEmpty(String str) {
		return Validator.isEmpty(str);
	}
}
