package com.e.web.model;

import java.util.List;

public class GoodList {
	public String classid;// 种类ID
	public String classpic;// 种类图片
	public String classname;// 种类名字
	public List<GoodDetail> gooddetail;//不同种类下的商品
	

}
