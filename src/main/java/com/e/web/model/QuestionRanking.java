package com.e.web.model;

public class QuestionRanking {
	public String username;//答题的用户
	public String userid;//用户id
	public String correctans;//用户答对题目的数量
	public String duration;//答题花费的时间
	public String ranks;//排名
	public String questions;//题目
}
