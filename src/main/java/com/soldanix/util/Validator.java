/*
 * Input checks that return false for null, except isEmpty, which counts null as empty.
 */
package com.soldanix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * 输入校验
 *
 */
public class Validator {

	/**
	 * 为空或只有空白
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否手机号码(1开头的11位数字)
	 */
	public static boolean isMobileNO(String mobile) {
		// The trimmed text must be 1, then a digit from 3 to 9, then nine more digits, 11 digits
		// in all, so a second digit of 2 fails.
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile.trim());
	}

	/**
	 * 是否邮箱地址
	 */
	public static boolean isEmail(String email) {
		// The domain needs at least one dotted part, so a domain without a dot fails.
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
	}

	/**
	 * 是否含有字母和数字以外的字符
	 */
	public static boolean isContainsSpecialCharacters(String str) {
		// find() succeeds on any character outside ASCII letters and digits, so spaces,
		// underscores and non-Latin letters all count.
		return str != null && Pattern.compile("[^a-zA-Z0-9]").matcher(str).find();
	}

	/**
	 * 是否 yyyy-MM-dd 格式的日期
	 */
	public static boolean isTime(String time) {
		if (time == null || !Pattern.matches("^\\d{4}-\\d{2}-\\d{2}$", time)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Non-lenient parsing rejects a month of 13, which the pattern lets through, instead of
		// rolling it into the next year.
		format.setLenient(false);
		try {
			format.parse(time);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
