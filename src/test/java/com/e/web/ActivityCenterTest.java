/*
 * Tests the activity centre through CentreTestBase helpers: its task rows, and the privileges tab
 * that lists the first five offers and shows a more button. It also covers the paged FavorActivity
 * list and the PrivilegeActivity page with its previous, next, recommend and join buttons.
 * offers(n) enlarges the data file's offer array before the centre is opened, so paging and
 * wrap-around can be checked with 12 or 13 offers. The failure cases use breakBackend and assert
 * that loading dialogs close, lists stay empty and the shown offer is kept.
 */
package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.e.web.activity.ActivityCenterActivity;
import com.e.web.activity.AppDownloadActivity;
import com.e.web.activity.FavorActivity;
import com.e.web.activity.LianLianFa;
import com.e.web.activity.LuckDrawActivity;
import com.e.web.activity.NewTaskActivity;
import com.e.web.activity.PrivilegeActivity;
import com.e.web.activity.RecomendActivity;
import com.e.web.activity.RoundActivity;
import com.e.web.activity.ShareActivity;
import com.e.web.activity.WriteInfoActivity;
import com.e.web.model.Offer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The activity centre: task rows, the privileges sub-tab, the paged privilege list and the privilege page.
 */
public class ActivityCenterTest extends CentreTestBase {

	/** Makes the data file's 3 offers n. */
	private void offers(int n) throws Exception {
		// Each caller runs this before centre(), so the screens load the enlarged array.
		JsonArray offers = data().getAsJsonArray("offers");
		// Starts at 4 because the file holds 3; offers(12) adds 9 copies with ids 904 to 912 and
		// names 优惠4 to 优惠12.
		for (int i = 4; i <= n; i++) {
			// deepCopy makes each added offer its own object, so setting its id and name leaves
			// the first offer unchanged.
			JsonObject o = offers.get(0).getAsJsonObject().deepCopy();
			o.addProperty("offerid", "90" + i);
			o.addProperty("offername", "优惠" + i);
			offers.add(o);
		}
	}

	@Test
	public void taskRowsOpenTheirPages() {
		ActivityCenterActivity ac = centre();
		ListView lv = list(ac, R.id.activity_center_listview);
		int i = 0;
		// The six task pages in row order; i is the row tapped for each.
		for (Class<? extends Activity> c : Arrays.asList(NewTaskActivity.class, ShareActivity.class, AppDownloadActivity.class,
				RoundActivity.class, LuckDrawActivity.class, LianLianFa.class)) {
			tapIn(lv, i++, R.id.home_firstpage_listview_item_btn);
			waitForPage(home, c);
			settle();
			// Returns to the centre so the next row can be tapped.
			back();
		}
	}

	@Test
	public void privilegesTabListsFiveOffersAndOpensTheTappedOne() throws Exception {
		offers(12);
		ActivityCenterActivity ac = centre();
		press(ac, R.id.activity_center_privileges_rbn);
		settle();
		ListView lv = list(ac, R.id.activity_center_listview);
		// With 12 offers, only 5 are listed and the more button is visible.
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, ac.findViewById(R.id.more_privilege_btn).getVisibility());
		// Row 1 holds the data file's second offer.
		assertEquals("黄钻送礼包", rowText(lv, 1, R.id.home_firstpage_listview_item_btn));
		tapIn(lv, 1, R.id.home_firstpage_listview_item_btn);
		PrivilegeActivity pr = waitForPage(home, PrivilegeActivity.class);
		settle();
		assertText("黄钻送礼包", pr, R.id.privilege_title_tv);
	}

	@Test
	public void favorLoadsMoreRefreshesAndOpensARow() throws Exception {
		offers(12);
		ActivityCenterActivity ac = centre();
		press(ac, R.id.activity_center_privileges_rbn);
		settle();
		click(ac, R.id.more_privilege_btn);
		FavorActivity fa = waitForPage(home, FavorActivity.class);
		ListView lv = list(fa, R.id.product_reg_list);
		for (int round = 0; round < 2; round++) {
			settle();
			// A page of 10 offers plus the header and footer rows gives 12.
			assertEquals(10 + 2, lv.getCount());
			// Position 11 is the footer, and the adapter returns the footer view itself, so
			// clicking its content triggers load more.
			lv.getAdapter().getView(11, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
			settle();
			// The second page adds offers 11 and 12. With the header at position 0, position i
			// holds the i-th offer, so positions 10 to 12 are 优惠10 to 优惠12.
			assertEquals(12 + 2, lv.getCount());
			for (int i = 10; i <= 12; i++) {
				assertEquals("优惠" + i, ((Offer) lv.getItemAtPosition(i)).offername);
			}
			// The title's right button refreshes the list back to the first page, and the second
			// round repeats the load.
			click(fa, R.id.title_right_btn);
		}
		settle();
		assertEquals(10 + 2, lv.getCount());
		// Position 3 is the third offer, 点卡九七折.
		lv.performItemClick(null, 3, 3);
		PrivilegeActivity pr = waitForPage(home, PrivilegeActivity.class);
		settle();
		assertText("点卡九七折", pr, R.id.privilege_title_tv);
		back();
		lv.getAdapter().getView(11, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
		settle();
		// After another load more, position 12 is the twelfth offer.
		lv.performItemClick(null, 12, 12);
		settle();
		assertText("优惠12", waitForPage(home, PrivilegeActivity.class), R.id.privilege_title_tv);
	}

	@Test
	public void nextWalksEveryOfferThenGoesRound() throws Exception {
		// With 13 offers, 13 next clicks should visit each one once, and the title after the last
		// click wraps to the first.
		offers(13);
		PrivilegeActivity pr = firstOffer(centre());
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 13; i++) {
			settle();
			// Set.add returns false on a repeat, so any title shown twice fails the test.
			assertTrue(seen.add(text(pr, R.id.privilege_title_tv)));
			click(pr, R.id.privilege_next_btn);
		}
		settle();
		assertText("QQ会员八折", pr, R.id.privilege_title_tv);
	}

	@Test
	public void privilegeShowsStepsRecommendsAndJoins() {
		PrivilegeActivity pr = firstOffer(centre());
		settle();
		assertText("QQ会员八折", pr, R.id.privilege_title_tv);
		assertText("2013-06-01-2013-12-31", pr, R.id.privilege_time_tv);
		assertTrue(text(pr, R.id.privilege_iv).startsWith("即日起开通QQ会员享受八折优惠。"));
		assertTrue(text(pr, R.id.privilege_detail_tv).startsWith("活动期间通过客户端开通QQ会员"));
		click(pr, R.id.privilege_next_btn);
		assertText("黄钻送礼包", pr, R.id.privilege_title_tv);
		// The second offer shows a picture, so its text view is hidden and the test waits for the
		// image instead.
		assertEquals(View.GONE, pr.findViewById(R.id.privilege_iv).getVisibility());
		waitForImage((ImageView) pr.findViewById(R.id.privilege_imageview));
		click(pr, R.id.privilege_pre_btn);
		// Two previous clicks from the second offer pass the first and wrap to the third.
		click(pr, R.id.privilege_pre_btn);
		assertText("点卡九七折", pr, R.id.privilege_title_tv);

		click(pr, R.id.privilege_recommend_btn);
		RecomendActivity rec = waitForPage(home, RecomendActivity.class);
		assertText("购买游戏点卡享九七折，数量有限，先到先得。", rec, R.id.friend_recommend_content_et);
		// Only seven digits, so the number is rejected with a toast.
		type(rec, R.id.friend_recommend_phone_et, "1370000");
		click(rec, R.id.recommend_submit_btn);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(rec, R.id.friend_recommend_phone_et, "13700001111");
		click(rec, R.id.recommend_submit_btn);
		// The submit starts an SMS compose intent addressed to the number, with the offer text as
		// its body.
		Intent sms = started();
		assertEquals("smsto:13700001111", sms.getDataString());
		assertEquals("购买游戏点卡享九七折，数量有限，先到先得。", sms.getStringExtra("sms_body"));

		click(rec, R.id.title_left_btn);
		click(waitForPage(home, PrivilegeActivity.class), R.id.title_right_btn);
		waitForPage(home, WriteInfoActivity.class);
		// Joining records the offer's id 301 in WriteInfoActivity's static id.
		assertEquals("301", WriteInfoActivity.id);
	}

	@Test
	public void privilegeListsCloseTheirLoadingDialogWhenRepliesFail() throws Exception {
		ActivityCenterActivity ac = centre();
		// Broken before the tab is pressed, so the first privilege request already fails.
		breakBackend();
		press(ac, R.id.activity_center_privileges_rbn);
		waitForLoadingClosed();
		// A failed reply leaves the privilege list empty.
		assertEquals(0, list(ac, R.id.activity_center_listview).getAdapter().getCount());
		click(ac, R.id.more_privilege_btn);
		waitForPage(home, FavorActivity.class);
		waitForLoadingClosed();
	}

	@Test
	public void nextPastTheLastOfferKeepsItWhenTheReplyFails() throws Exception {
		PrivilegeActivity pr = firstOffer(centre());
		settle();
		// Two next clicks from the first offer reach the third, the last of the 3; the next click
		// after breaking the backend has to fetch more and fails.
		click(pr, R.id.privilege_next_btn);
		click(pr, R.id.privilege_next_btn);
		breakBackend();
		click(pr, R.id.privilege_next_btn);
		waitForLoadingClosed();
		assertText("点卡九七折", pr, R.id.privilege_title_tv);
	}
}
