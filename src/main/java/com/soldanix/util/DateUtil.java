/*
 * Converts between date strings and dates, and measures gaps between timestamps. Most methods
 * parse or print with the shared yyyy-MM-dd HH:mm:ss pattern. getTwoDay turns two such strings
 * into a millisecond difference and divides it by a unit, and the day, hour and minute helpers
 * supply that unit. getTimeDistance compares a timestamp against now, trying days, then hours,
 * then minutes, to build a relative label.
 */
package com.soldanix.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *时间转换工具箱
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// 按给定格式重新格式化日期
	public static String getFormatDate(String date, String requiredFormat) {
		if (date == null) {
			date = "";
		} else {
			SimpleDateFormat sd = new SimpleDateFormat(requiredFormat);
			try {
				// Parsing and printing with the same pattern normalizes the text; if parsing
				// fails, the input string is returned unchanged.
				date = sd.format(sd.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	public static String getNowDate() {
		return format.format(new Date());
	}

	public static String getNowDate(String requiredFormat) {
		SimpleDateFormat sd = new SimpleDateFormat(requiredFormat);
		return sd.format(new Date());
	}

	/**
	 * 两个时间之间按给定毫秒单位计算的差值
	 */
	public static long getTwoDay(String d1, String d2, int distance) {
		long day = 0;
		try {
			Date date = format.parse(d1);
			Date mydate = format.parse(d2);
			// Integer division truncates, so a 90-minute gap gives 1 hour and 0 days; if either
			// string fails to parse, 0 is returned.
			day = (date.getTime() - mydate.getTime()) / (distance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}

	/**
	 * 两个时间之间的天数
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static long getDaysDistance(String d1, String d2) {
		return getTwoDay(d1, d2, 1000 * 60 * 60 * 24);
	}

	/**
	 * 两个时间之间的小时数
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static long getHoursDistance(String d1, String d2) {
		return getTwoDay(d1, d2, 1000 * 60 * 60);
	}

	/**
	 * 两个时间之间的分钟数
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static long getMinuteDistance(String d1, String d2) {
		return getTwoDay(d1, d2, 1000 * 60);
	}

	/**
	 * 时间计算
	 */
	public static String getTimeDistance(String d) {
		String date = getNowDate();
		long day = getDaysDistance(date, d);
		
		// Only a past d gives positive counts; a future d, or one under a minute old, ends at the
		// " 刚刚" label.
		if (day > 0) {
			return day + " 天前";
		} else {
			long hour = getHoursDistance(date, d);
			if (hour > 0) {
				return hour + " 小时前";
			} else {
				long min = getMinuteDistance(date, d);
				if (min > 0) {
					return min + " 分钟前";
				} else {
					return " 刚刚";
				}
			}
		}
	}

	public static String getNowDateString() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(date);
	}
}
