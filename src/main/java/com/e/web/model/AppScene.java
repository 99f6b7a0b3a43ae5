/*
 * Immutable pairing of a tag with an activity class; both are set once in the constructor and only
 * read afterwards.
 */
package com.e.web.model;

public class AppScene {
	private String tag;
	private Class<?> activityClass;
	
	public AppScene(String tag, Class<?> activityClass) {
		this.tag = tag;
		this.activityClass = activityClass;
	}
	
	public String getTag() {
		return tag;
	}
	
	public Class<?> getActivityClass() {
		return activityClass;
	}
	
}
