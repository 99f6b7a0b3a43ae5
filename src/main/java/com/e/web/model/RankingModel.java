/*
 * Week and quarter lists start out empty rather than null.
 */
package com.e.web.model;

import java.util.ArrayList;
import java.util.List;

public class RankingModel {
	 public List<Ranking> week = new ArrayList<Ranking>();
	 public List<Ranking> quarter  = new ArrayList<Ranking>();
}
