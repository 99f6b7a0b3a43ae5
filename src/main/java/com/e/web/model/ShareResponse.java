/*
 * A page of Share entries with a count string.
 */
package com.e.web.model;

import java.util.List;

public class ShareResponse {
	public List<Share> shares;//一个list模型
	public String count;
}
