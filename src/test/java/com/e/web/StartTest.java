package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e.web.activity.FirstPageActivity;
import com.e.web.activity.HomeActivity;

import org.junit.Test;

/**
 * Starts the app from its launcher against the stand-ins: splash, log in, the home screen.
 */
public class StartTest extends JobTestBase {

	@Test
	public void logInOpensTheFirstPage() {
		HomeActivity home = loggedIn();
		assertTrue(page(home) instanceof FirstPageActivity);
		assertEquals(PHONE, app.getUserInfo().caller);
	}
}
