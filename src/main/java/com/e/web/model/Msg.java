/*
 * Carries the server's status code and message text in public fields.
 */
package com.e.web.model;

/**
 * 返回状态与提示信息
 */
public class Msg {
	public String st;
	public String msg;
}
