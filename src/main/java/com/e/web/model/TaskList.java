/*
 * Wraps the list of Task entries under tasks.
 */
package com.e.web.model;

import java.util.List;

public class TaskList {
	public List<Task> tasks;
}
