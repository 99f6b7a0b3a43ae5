/*
 * One share category: its type id and type name.
 */
package com.e.web.model;

public class ShareType {
	public String typeid;
	public String typename;
}
