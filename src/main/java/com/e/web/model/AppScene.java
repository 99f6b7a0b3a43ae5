package com.e.web.model;

public class AppScene {
	private String tag;
	private Class<?> c;
	
	public AppScene(String tag, Class<?> c) {
		this.tag = tag;
		this.c = c;
	}
	
	public String getTag() {
		return tag;
	}
	
	public Class<?> getC() {
		return c;
	}
	
}
