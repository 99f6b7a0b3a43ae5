/*
 * Holds a single times value as a string.
 */
package com.e.web.model;

public class LuckDraw {
	public String times;//抽奖次数
	
}
