/*
 * Response whose inf payload arrives Base64-encoded and URL-encoded; getInf undoes both.
 */
package com.e.web.model;

import it.sauronsoftware.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class JsonResponse {
	private Msg res;
	private String inf;

	public Msg getRes() {
		return res;
	}

	public void setRes(Msg res) {
		this.res = res;
	}

	/**
	 * Overwrites inf with the decoded text, so a second call decodes that text again rather than
	 * the original payload.
	 */
	public String getInf() {
		if(inf != null){
			inf = Base64.decode(inf, "UTF-8");
			
			try {
				inf = URLDecoder.decode(inf, "UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return inf;
	}

	public void setInf(String inf) {
		this.inf = inf;
	}

}
