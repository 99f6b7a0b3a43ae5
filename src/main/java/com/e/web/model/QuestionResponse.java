/*
 * Groups a story text, the question list and the ranking list.
 */
package com.e.web.model;

import java.util.List;

public class QuestionResponse {
	 public String story;
	 public List<Question> questions;
	 public List<QuestionRanking> ranklist;
}
