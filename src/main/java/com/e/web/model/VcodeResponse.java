package com.e.web.model;

public class VcodeResponse {
	public String smsprompt;//验证码提示
	public String calledprompt;//是否有小号提示
	public String smsport;//短信端口
	public String called;//小号
	public String sms;// 验证码
}
