/*
 * Version check result: a url, a prompt and an intro text.
 */
package com.e.web.model;

public class VersionResponse {
	public String url;
	public String clientprompt;
	public String clinetintro;
}
