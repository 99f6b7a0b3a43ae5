/*
 * Base response shape: an inf payload plus a res status holding st and msg.
 */
package com.e.web.model;

public abstract class AbstractResponse {
	
	public String inf;
	
	public Message res;
	
	public class Message {
		public String st;
		public String msg;
	}
	
}
