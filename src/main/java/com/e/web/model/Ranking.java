/*
 * One ranking row: rank, caller, points and timestamp, all strings.
 */
package com.e.web.model;

public class Ranking {
	public String ranking;// 周排名
	public String caller;
	public String points;
	public String timestamp;

}
