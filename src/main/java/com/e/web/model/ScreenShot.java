/*
 * One screenshot entry that holds its picture reference in pic.
 */
package com.e.web.model;

/**
 * 软件截图
 */
public class ScreenShot {
	public String pic;

	public String getPic() {
		return pic;
	}
}
