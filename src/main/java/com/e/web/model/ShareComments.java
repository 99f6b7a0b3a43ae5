/*
 * Pairs one share with its comment list, each exposed through a plain getter.
 */
package com.e.web.model;

import java.util.List;

/**
 * 分享详情及其评论
 */
public class ShareComments {
	public Share shares;
	public List<Comment> comments;

	public Share getShares() {
		return shares;
	}

	public List<Comment> getComments() {
		return comments;
	}
}
