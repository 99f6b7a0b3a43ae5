package com.e.web.model;

public class Goods {
	public String id;
	public String pic;// 广告图片
	public String name;//广告名字
	public String desc;//广告详情
	public String position;//显示位置，1：banner;2:top hot;3:top laster;4'menu;5:message
	public String goodsid;//商品号
}
