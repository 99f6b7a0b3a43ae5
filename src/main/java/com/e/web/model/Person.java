package com.e.web.model;

import java.util.List;

public class Person {
	 public List<Info> userinfo;
	 
	 public class Info{
		 public String caller;//来电号码
		 public String avatar;//用户头像
		 public String smallavatar;
		 public String bindacc;//QQ 小号 或微信
		 public String blog;
		 public String userid;//用户ID
		 public String email;//邮箱
		 public String lev;//积分
		 public String quarterranking;//季度排名
		 public String weekranking;//周排名
		 public String username;
		 
		 
	 }
}
