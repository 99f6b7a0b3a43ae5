/*
 * Backslash-escapes double quotes inside the content field values of a JSON-like chat string.
 */
package com.soldanix.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  聊天框模式匹配类
 */
public class MatcherUtil {
	public static String getContent(String string){
		// The lazy group stops each match at the first "}" sequence after "content":".
		Pattern pt = Pattern.compile("\"content\":\"(.*?)\"\\}\"",Pattern.CASE_INSENSITIVE);
		Matcher m = pt.matcher(string);
		while(m.find()){
			String s = m.group(0);
			String head,content,tail; 
			int start = s.indexOf("\"content\"")+12;
			head = s.substring(0,start);
			int end = s.indexOf("\"}\"")+"\"}\"".length()-1;
			content = s.substring(start,end);
			tail = s.substring(end);
			// 转义内容中的双引号
			content = content.replace("\"", "\\\"");
			// replace changes every occurrence of the matched text, while the matcher keeps
			// scanning the original input.
			string =  string.replace(s, head+content+tail);
		}
		return string;
	}
	
	
	
}
