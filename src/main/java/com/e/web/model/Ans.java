package com.e.web.model;

public class Ans {
	public String qid;// 问题id
	public String aid;// 答案id
}
