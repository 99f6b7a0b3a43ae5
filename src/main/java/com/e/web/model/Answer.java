/*
 * One answer with an id and its adesc text.
 */
package com.e.web.model;

public class Answer {
	public String id;
	public String adesc;
}
