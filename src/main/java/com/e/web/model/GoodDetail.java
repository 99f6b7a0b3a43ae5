package com.e.web.model;

import java.util.List;

//不同种类下的商品
public class GoodDetail {
	public String id;
	public String pic;// 图片
	public String name;// 商品名字
	public String desc;// 商品信息
	public String price;// 商品价格
	public List<GoodEtc> etc;//商品的属性
	

}
