/*
 * Wraps the list of Offer entries under the offers field.
 */
package com.e.web.model;

import java.util.List;

public class Offers {
	public List<Offer> offers;
}
