/*
 * Replaces emoticon codes in a message with img tags that carry drawable resource IDs.
 */
package com.soldanix.util;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  表情提取 
 */
public class Smile {

	public static String getSmileContent(Context context, String content) {
		if (content != null) {
			String r = "(\\[/[0-9]{1,2}])"; // 正则表达式，用来判断消息内是否有表情
			Pattern p = Pattern.compile(r,Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(content);
			while (m.find()) {
				String url = m.group(0);
				// For "[/12]", the digits between "[/" and "]" give the resource name "f_12".
				String name = "f_"+url.substring(2,url.length()-1);
				content = content.replace(url,"<img src=\"" + getResID(context, name) + "\"/>");
			}
			return content;
		}
		return "";
	}

	public static int getResID(Context context, String name) {
		// getIdentifier returns 0 when no drawable of that name exists in the named package.
		return context.getResources().getIdentifier(name,"drawable","com.e.web");
	}

}
