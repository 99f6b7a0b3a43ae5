/*
 * Checks how ShareInfo turns raw values into display text: metres become kilometres truncated to
 * two decimals, anything under one kilometre or unparsable reads "1公里内", and a timestamp becomes
 * the largest whole unit elapsed.
 */
package com.e.web.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.soldanix.util.DateUtil;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The texts a share row shows: distance in kilometres and how long ago it was posted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareInfoTest {

	@Test
	public void distanceIsKilometresWithTwoDecimalsOrWithinOne() {
		ShareInfo info = new ShareInfo();
		info.setDis("12345");
		// 12345 m gives 12.34, not 12.35, so the third decimal is dropped rather than rounded.
		assertEquals("12.34公里", info.getDis());
		info.setDis("800");
		assertEquals("1公里内", info.getDis());
		info.setDis("not a number");
		assertEquals("1公里内", info.getDis());
	}

	@Test
	public void timeIsTheLargestWholeUnitAgo() {
		long now = System.currentTimeMillis();
		ShareInfo info = new ShareInfo();
		// The extra minute keeps each age clear of the unit's boundary while the test runs.
		info.setT(DateUtil.format.format(new Date(now - 3 * 24 * 3600 * 1000L - 60000)));
		assertEquals("3 天前", info.getT());
		info.setT(DateUtil.format.format(new Date(now - 5 * 3600 * 1000L - 60000)));
		assertEquals("5 小时前", info.getT());
		info.setT(DateUtil.format.format(new Date(now - 7 * 60000L - 30000)));
		assertEquals("7 分钟前", info.getT());
		// A time in the future counts as just now.
		info.setT(DateUtil.format.format(new Date(now + 3600 * 1000L)));
		assertEquals(" 刚刚", info.getT());
	}
}
