/*
 * One task: name, id, state flag, sort value and description.
 */
package com.e.web.model;

public class Task {
	public String taskname;
	public String taskid;
	public String taskstate;//任务状态 0 ->未做任务        1 ->已做任务
	public String sort;
	public String taskdesc;
}
