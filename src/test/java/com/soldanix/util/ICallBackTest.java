/*
 * Checks that unwrapping a callback(...) reply whose JSON ends in a number, just before the
 * closing brace, returns the whole JSON.
 */
package com.soldanix.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reply wrapper callback(...) is stripped down to its JSON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ICallBackTest {

	@Test
	public void replyEndingInANumberKeepsItsWholeJson() {
		ICallBack callBack = new ICallBack();
		callBack.call("callback({\"a\":\"b\",\"n\":1})");
		assertEquals("{\"a\":\"b\",\"n\":1}", callBack.jsonStr);
	}
}
