/*
 * Wraps a list of Gift items under the gifts field.
 */
package com.e.web.model;

import java.util.List;

public class GiftList {
	public List<Gift> gifts;
}
