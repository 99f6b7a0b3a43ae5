/*
 * A comment entry: author id, name and avatars, a timestamp, and a ShareContent body.
 */
package com.e.web.model;

public class Comment {
	public String avatar;
	public String id;
	public String timestamp;
	public String smallavatar;
	public String username;
	public String userid;
	public ShareContent content;
	
}
