/*
 * Request body made of a service id, its parameters and paging; page is created with the object,
 * so callers only fill in its fields.
 */
package com.e.web.model;

/**
 * 请求报文: 接口编号, 参数与分页
 */
public class Request {
	public String svc;
	public Para para;
	public Page page = new Page();

	public Request(String svc, Para para) {
		this.svc = svc;
		this.para = para;
	}

	/**
	 * 分页: 起始索引与每页条数
	 */
	public static class Page {
		public String stidx;
		public String recs;
	}
}
