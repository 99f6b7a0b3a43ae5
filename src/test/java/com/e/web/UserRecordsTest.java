/*
 * Exercises the user centre's record pages against the backend. Each test first seeds orders,
 * gifts or coins, then opens the page through its menu row. It then checks the first page of ten
 * rows, the rows added after tapping "查看更多", and a first page reloaded by the title bar's refresh
 * button. waitForRows treats a reload as finished only when the adapter has changed and holds the
 * expected row count, so loadMore and refresh must capture the old adapter before they tap. The
 * coin tests compare the page's balance text with the server's count, so a refused exchange is
 * shown to change neither.
 */
package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.e.web.activity.FreeAccountActivity;
import com.e.web.activity.GiftListActivity;
import com.e.web.activity.HomeActivity;
import com.e.web.activity.ProductSerActivity;
import com.e.web.activity.RechargeActivity;
import com.e.web.model.Para;
import com.e.web.model.RechargeResponse;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The user centre's records: recharge records, ordered services, gifts, and the coin account.
 */
public class UserRecordsTest extends UserCentreCase {

	/** Places an order through the app's request 10000 and returns its number. */
	private String order(String goodsid) {
		// Sends request 10000 directly instead of going through the UI, so orders exist before the
		// page opens; the returned order number lets a test mark exactly that order paid.
		Para p = new Para();
		p.caller = PHONE;
		p.goodsid = goodsid;
		return app.getObject(send("10000", p), RechargeResponse.class).orderno;
	}

	/** Waits until the page sets a new adapter (after the reply) with n data rows and returns them. */
	private List<String> waitForRows(final ListView lv, final ListAdapter old, final int n) {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: after a refresh the old adapter can already hold ten
				// rows, so the count alone could pass before the reply arrives; rows() unwraps the
				// header adapter, so n counts data rows only.
				return lv.getAdapter() != old && rows(lv).size() == n;
			}
		});
		return rows(lv);
	}

	/** Whether the list offers "查看更多". */
	private static boolean more(ListView lv) {
		// A visible footer content view is read as "more pages can be loaded"; it is hidden once
		// the last page is shown.
		return lv.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	/** Taps "查看更多" and returns the adapter shown before. */
	private static ListAdapter loadMore(ListView lv) {
		// Read before the click, because the page installs a new adapter when the next page
		// arrives, and waitForRows compares against this one.
		ListAdapter old = lv.getAdapter();
		assertTrue(lv.findViewById(R.id.xlistview_footer_content).performClick());
		return old;
	}

	/** Taps the title bar's refresh button and returns the adapter shown before. */
	private ListAdapter refresh(Activity page, ListView lv) {
		ListAdapter old = lv.getAdapter();
		click(page, R.id.title_right_btn);
		return old;
	}

	@Test
	public void rechargeRecordsPageLoadMoreAndRefresh() {
		HomeActivity home = loggedIn();
		// Two unpaid 301 orders come first and ten paid 201 orders after them; newest first, the
		// ten 201s fill page one and the two 301s become rows 11 and 12.
		order("301");
		order("301");
		for (int i = 0; i < 10; i++) {
			server.markPaid(order("201"));
		}
		userCentre(home);
		RechargeActivity ra = open(home, "充值记录", RechargeActivity.class);
		ListView lv = (ListView) ra.findViewById(R.id.recharge_list);
		List<String> rows = waitForRows(lv, null, 10);
		assertTrue(rows.get(0), rows.get(0).matches("充值记录：\\|话费50元 49.5元 已支付\\|充值时间：\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(more(lv));
		rows = waitForRows(lv, loadMore(lv), 12);
		assertTrue(rows.get(11), rows.get(11).contains("|游戏点卡30元 29元 待支付|"));
		assertFalse(more(lv));

		// The new unpaid 101 order is now the newest, so the refreshed first page starts with it,
		// again holds ten rows, and offers more.
		order("101");
		rows = waitForRows(lv, refresh(ra, lv), 10);
		assertTrue(rows.get(0), rows.get(0).contains("|QQ会员 10元 待支付|"));
		assertTrue(more(lv));
	}

	@Test
	public void orderedServicesListThePaidOrders() {
		HomeActivity home = loggedIn();
		// Only paid orders are listed: one paid 301 and ten paid 201s make eleven rows, with the
		// 301 alone on page two; the unpaid 101 stays out until it is marked paid below.
		server.markPaid(order("301"));
		for (int i = 0; i < 10; i++) {
			server.markPaid(order("201"));
		}
		String unpaid = order("101");
		userCentre(home);
		ProductSerActivity ps = open(home, "当前订购服务", ProductSerActivity.class);
		ListView lv = (ListView) ps.findViewById(R.id.product_reg_list);
		List<String> rows = waitForRows(lv, null, 10);
		assertTrue(rows.get(0), rows.get(0).matches("话费50元 49.5元，充值号码" + PHONE + "\\|\\d{4}-\\d\\d-\\d\\d"));
		assertTrue(more(lv));
		rows = waitForRows(lv, loadMore(lv), 11);
		assertTrue(rows.get(10), rows.get(10).startsWith("游戏点卡30元 29元，充值号码" + PHONE + "|"));
		assertFalse(more(lv));

		server.markPaid(unpaid);
		rows = waitForRows(lv, refresh(ps, lv), 10);
		assertTrue(rows.get(0), rows.get(0).startsWith("QQ会员 10元，充值号码" + PHONE + "|"));
	}

	@Test
	public void orderedServicesCloseTheLoadingDialogWhenTheReplyFails() throws Exception {
		HomeActivity home = loggedIn();
		userCentre(home);
		// The backend is broken only after the centre has loaded, so only the list's request
		// fails; open() still returns because settle waits for the loading dialog to close, and
		// the list stays empty.
		breakBackend();
		ProductSerActivity ps = open(home, "当前订购服务", ProductSerActivity.class);
		assertTrue(rows((ListView) ps.findViewById(R.id.product_reg_list)).isEmpty());
	}

	@Test
	public void giftListPagesAndRefreshes() {
		HomeActivity home = loggedIn();
		for (int i = 0; i < 10; i++) {
			// Ten gifts of id 2 come on top of the one the account already holds, newest first:
			// eleven rows, with the older gift alone on page two as 礼包11.
			server.addGift(PHONE, "2");
		}
		userCentre(home);
		GiftListActivity gl = open(home, "礼包列表", GiftListActivity.class);
		ListView lv = (ListView) gl.findViewById(R.id.product_reg_list);
		List<String> rows = waitForRows(lv, null, 10);
		assertTrue(rows.get(0), rows.get(0).matches("礼包1:手机流量30M\\|\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(more(lv));
		rows = waitForRows(lv, loadMore(lv), 11);
		assertTrue(rows.get(10), rows.get(10).startsWith("礼包11:新用户专享：赠币20个|"));
		assertFalse(more(lv));
		// the gift's own picture (120 px from the stand-in), else the app's ico2 (48 px)
		assertEquals(120, picture(lv, 10).getWidth());
		assertEquals(48, picture(lv, 0).getWidth());

		// Gift 1, added last, comes first after the refresh and is numbered 礼包1.
		server.addGift(PHONE, "1");
		rows = waitForRows(lv, refresh(gl, lv), 10);
		assertTrue(rows.get(0), rows.get(0).startsWith("礼包1:新用户专享：赠币20个|"));
	}

	private static android.graphics.Bitmap picture(ListView lv, int i) {
		// Position i is taken from the wrapped adapter, so it counts data rows and not the header.
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
		return shown((ImageView) row.findViewById(R.id.gift_list_item_iv));
	}

	/** Picks an amount from the popup that touching the amount field opens. */
	private void choose(FreeAccountActivity fa, int button) {
		// A single ACTION_DOWN is enough, because the page opens its popup on touch rather than on
		// click.
		fa.findViewById(R.id.rechange_qq_count_spinner).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		PopupWindow win = shadowOf(app).getLatestPopupWindow();
		assertTrue(win.isShowing());
		assertTrue(win.getContentView().findViewById(button).performClick());
		// Choosing an amount must also dismiss the popup.
		assertFalse(win.isShowing());
	}

	@Test
	public void coinExchangeLowersTheBalance() {
		HomeActivity home = loggedIn();
		userCentre(home);
		FreeAccountActivity fa = open(home, "赠币账户", FreeAccountActivity.class);
		// The account starts with 20 coins; exchanging 10 should leave 10 on both the page and the
		// server.
		assertText("账户余额：20 个", fa, R.id.rechagne_title_tv);
		choose(fa, R.id.pull_down_4_btn);
		assertText("10", fa, R.id.rechange_qq_count_spinner);
		type(fa, R.id.rechange_qq_num_et1, "10001");
		type(fa, R.id.rechange_qq_num_et2, "10001");
		click(fa, R.id.exchange_submit_btn);
		assertEquals("领取赠币成功", waitForDialog());
		assertText("账户余额：10 个", fa, R.id.rechagne_title_tv);
		assertEquals(10, server.coins(PHONE));
		clickDialog(R.id.dialog_yes_btn);

		// An amount above the 10 coins left is refused, so neither the header nor the server
		// balance moves.
		choose(fa, R.id.pull_down_5_btn);
		click(fa, R.id.exchange_submit_btn);
		assertEquals("赠币余额不足", waitForDialog());
		assertText("账户余额：10 个", fa, R.id.rechagne_title_tv);
		assertEquals(10, server.coins(PHONE));
	}

	@Test
	public void coinExchangeChecksTheQqNumbers() {
		HomeActivity home = loggedIn();
		userCentre(home);
		FreeAccountActivity fa = open(home, "赠币账户", FreeAccountActivity.class);
		click(fa, R.id.exchange_submit_btn);
		// The toasts follow the order of the checks: first number missing, then repeat missing,
		// then the two numbers differing.
		assertEquals("请输入兑换的QQ号码", ShadowToast.getTextOfLatestToast());
		type(fa, R.id.rechange_qq_num_et1, "10001");
		click(fa, R.id.exchange_submit_btn);
		assertEquals("请再次输入兑换的QQ号码", ShadowToast.getTextOfLatestToast());
		type(fa, R.id.rechange_qq_num_et2, "10002");
		click(fa, R.id.exchange_submit_btn);
		assertEquals("两次输入兑换的QQ号码不一致", ShadowToast.getTextOfLatestToast());
		// settle waits until no dialog shows, so no exchange request is still running when the
		// balances are compared.
		settle();
		assertEquals(20, server.coins(PHONE));
		assertText("账户余额：20 个", fa, R.id.rechagne_title_tv);
	}
}
