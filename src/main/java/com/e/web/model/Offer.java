/*
 * Offer data from the server plus a client-side click listener, which is private with accessors
 * unlike the public data fields.
 */
package com.e.web.model;

public class Offer {
	public String offerid;
	public String offerintro;// 简介
	public String offerstarttime;//开始时间
	public String offername;// 名字
	public String offerdendtime;//结束时间
	public String offerpubtime;//发布时间
	public String offerdesc;//详情
	
	
	private ItemClickListener listener;

	public ItemClickListener getListener() {
		return listener;
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}
	

}
