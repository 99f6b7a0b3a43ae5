/*
 * Carries a single Softpath string field and nothing else.
 */
package com.e.web.model;

public class DownloadPath {
	public String Softpath;
}
