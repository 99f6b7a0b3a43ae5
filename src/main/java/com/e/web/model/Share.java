/*
 * One shared post: author id, name and avatars, title, type, time, address, distance and its
 * ShareContent body.
 */
package com.e.web.model;

public class Share {
	public String shareid;
	public String avatar;// 头像
	public String smallavatar;
	public String title;
	public String username;
	public String timestamp;
	public String addr;
	public String distance;
	public ShareContent content ;
	public String type;
	public String userid;

}
