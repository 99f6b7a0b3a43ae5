/*
 * Plain holder of one title and value pair, all as strings.
 */
package com.e.web.model;

public class GoodOption {

		public String title;// 种类属性值的标题
		public String value;// 种类属性的可选值

}
