/*
 * A question: its description, its id, and its Answer choices.
 */
package com.e.web.model;

import java.util.List;

public class Question {
	public String qdesc;
	public String qid;
	public List<Answer> ans;
}
