/*
 * Holds two marker strings named for a slash and a line break.
 */
package com.soldanix.util;

/**
 *  消息签名类(文件传输分割符)
 */
public class Sign {
	public static String SPRIT = "&斜杠&";
	public static String NEWLINE = "&换行符&";
}
