package com.e.web.model;

import java.util.List;

public class UserInfo{
	public String pwd;// 密码
	public String caller;// 微信号
	public String combosms;
	
	public String Tranid;
	public String refSms;// 推荐码

	public List<GoodList> goodlist;// 种类商品列表
	public List<Goods> banner;// 图片信息
	public List<Goods> newprefer;// 最新推广
	public List<Goods> topprefer;// 热门推广
	public List<Goods> topgoods;//排行榜
	public List<FAQ>faq;
	public List<ShareType> sharetype;//类型
	
	
	
	
}
