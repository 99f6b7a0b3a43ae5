/*
 * Flat holder for one software item: id, name, icon, author, version, publish date, size and two
 * description texts, all as strings, plus its screenshot list. The fields are public, and each
 * getter returns its field unchanged.
 */
package com.e.web.model;

import java.util.List;

/**
 * 软件信息
 */
public class SoftWare {
	public String softid;
	public String softname;
	public String icon;
	public String author;
	public String version;
	public String pubdate;
	public String size;
	public String desc;
	public String softintro;
	public List<ScreenShot> screenshot;

	public String getSoftid() {
		return softid;
	}

	public String getSoftname() {
		return softname;
	}

	public String getIcon() {
		return icon;
	}

	public String getAuthor() {
		return author;
	}

	public String getVersion() {
		return version;
	}

	public String getPubdate() {
		return pubdate;
	}

	public String getSize() {
		return size;
	}

	public String getDesc() {
		return desc;
	}

	public String getSoftintro() {
		return softintro;
	}

	public List<ScreenShot> getScreenshot() {
		return screenshot;
	}
}
