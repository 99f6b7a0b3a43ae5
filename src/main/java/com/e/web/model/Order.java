/*
 * One record: a timestamp, an order number and a bill info string.
 */
package com.e.web.model;

/**
 *记录充值记录
 *
 */
public class Order {
	public String timestamp;
	public String orderno;
	public String billinfo;
}
