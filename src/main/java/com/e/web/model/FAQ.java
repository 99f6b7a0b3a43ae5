/*
 * One FAQ item: an id and its contents text.
 */
package com.e.web.model;

public  class FAQ {
	public String id;
	public String contents;

}
