package com.e.web.model;

/**
 *礼品
 *
 */
public class Gift {
	public String id;
	public String pic;// 图片
	public String name;//礼品名字
	public String desc;//礼品详情
	public String timestamp;//时间
	

}
