package com.e.web.model;

import com.soldanix.util.MD5;

import java.util.List;

public class Para {
	public String optype;
	// 注册
	public String caller;// 来账号码
	public String pwd;// 密码
	public String email;// 邮箱
	
	// 微信注册添加修改的参数
	public String qqacc; // qq openid
	
	// 推荐码
	public String refcode;
	
	// 修改密码
	public String oldpwd;
	public String newpwd;
	
	// 登录
	public String userid;
	
	//登录参数
	public String avatar;
	public String username;
	
	//分享
	public String type;
	public String addr;
	public String title;
	public String lon;
	public String lat;
	public String content;
	//二维码扫描
	public String taskid;
	public String goodsid;
	public String shareid;
	public String dis;//时间范围
	public String amount;//分享的数量
	
	//修改
	public String blog;
	//签到，登录
	public String etc;
	
	//版本升级接口
	public String clientver;
	
	//我的订单接口
	public String receive; 
	public String contents;
	//显示地址
	public String duration;
	
	//答题
	public List<Ans> ans;
	
	//支付
	public String orderno;
	//验证码
	public String vcode;
	//软件下载
	public String softid;
	
	//添加评论--替换shareid
	public String trainid;
	// 删除评论
	public String searchcontent;
	
	
	
	public Para() {
		super();
	}

	public Para(String caller, String pwd, String email, String refcode, String userid) {
		super();
		this.caller = caller;
		this.pwd = MD5.encryption(pwd);
		this.email = email;
		this.refcode = refcode;
		this.userid = userid;
	}
	
	

}
