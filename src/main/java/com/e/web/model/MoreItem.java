/*
 * Plain holder for one menu row: an icon resource id, a title and the click listener to call when
 * it is tapped.
 */
package com.e.web.model;

/**
 * 菜单行: 图标, 标题与点击事件
 */
public class MoreItem {
	private int resourceId;
	private String title;
	private ItemClickListener listener;

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ItemClickListener getListener() {
		return listener;
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}
}
