/*
 * Plain holder for one list row: a name, an image resource id, a time string and the click
 * listener the row passes on when tapped. Every field starts at its Java default.
 */
package com.e.web.model;

/**
 * 按钮列表行: 名称, 图片, 时间与点击事件
 */
public class ListViewItem {
	private String name;
	private int resourceId;
	private String time;
	private ItemClickListener listener;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getTime() {
		return time;
	}

	public ItemClickListener getListener() {
		return listener;
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}
}
