/*
 * Body of a share or comment: text plus a list of picture strings.
 */
package com.e.web.model;

import java.util.List;

public class ShareContent {
	public String text;
	public List<String> pics;
}
