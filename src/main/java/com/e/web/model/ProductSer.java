package com.e.web.model;

/**
 * đăng ký thuê bao
 */
public class ProductSer {
	public String no;//đăng kí thư mục số
	public String servinfo;//đăng kí thông tin thuê bao
	public String timestamp;
}
