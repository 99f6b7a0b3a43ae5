/*
 * No-argument click callback; Offer keeps one per item.
 */
package com.e.web.model;

public interface ItemClickListener {
	public void onClick();
}
