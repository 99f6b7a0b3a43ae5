/*
 * Wraps a list of Order records under orderlist.
 */
package com.e.web.model;

import java.util.List;

public class RechargeRecord {
	public List<Order> orderlist;
}
