package it.sauronsoftware.base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Base64 library the app was built with: only the two calls the app makes,
 * handed on to java.util.Base64.
 */
public class Base64 {

	/** UTF-8 text to Base64 text. */
	public static String encode(String str) {
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}

	/** Base64 text to text in the given charset. */
	public static String decode(String str, String charset) {
		return new String(java.util.Base64.getMimeDecoder().decode(str), Charset.forName(charset));
	}
}
