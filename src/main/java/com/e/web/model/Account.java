/*
 * Holds one balance value as a plain string, as received.
 */
package com.e.web.model;

public class Account {
	public String account;// 云购币余额
}
