/*
 * Returns null for null; any other text is encoded as UTF-8 bytes and those bytes are decoded back
 * as UTF-8.
 */
package com.soldanix.util;

import java.io.UnsupportedEncodingException;

/**
 * 字符集转换
 *
 */
public class ConvertCharSet {

	/**
	 * 转为UTF-8编码的字符串
	 */
	public String toUTF_8(String str) throws UnsupportedEncodingException {
		if (str == null) {
			return null;
		}
		return new String(str.getBytes("UTF-8"), "UTF-8");
	}
}
