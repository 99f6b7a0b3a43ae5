/*
 * Has only a private constructor and no members, so no other class can instantiate it.
 */
package com.e.web.cache;

public class CahceContext
{

	private CahceContext()
	{
	}
}
