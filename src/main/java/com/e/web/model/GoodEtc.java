package com.e.web.model;

import java.util.List;

/**
 * 商品的属性
 * 
 *
 */
public class GoodEtc {
	public String name;// 种类的属性名
	public String title;// 种类属性的标题
	public String value;// 种类的属性值
	public String type;// options 单选，checboxs 多选
	public List<GoodOption> option;// 种类的可选值

}
