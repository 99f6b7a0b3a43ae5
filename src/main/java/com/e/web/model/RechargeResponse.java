package com.e.web.model;

/**
 *充值模型
 *
 */
public class RechargeResponse {
	public String orderno;//订单号
}
