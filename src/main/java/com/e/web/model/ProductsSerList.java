package com.e.web.model;

import java.util.List;

/**
 * danh sách đăng ký thuê bao
 */
public class ProductsSerList {
	public List<ProductSer> services;
}
