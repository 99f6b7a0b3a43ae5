/*
 * Drives the products tab of a logged-in home screen through Robolectric: the category grid and
 * its keyword search, the order form a grid cell opens, the confirmation page and its call and
 * text payment paths. Helpers turn a screen into one string (cells for the grid, rows for a form's
 * extra rows), so one assertEquals checks a whole screen. The form helper casts the home screen's
 * current page to ProductsActivity, so products(home) must run first. Tests that change app state
 * (setGoodList(null), breakBackend, data()) do so before the page that reads that state opens.
 */
package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.e.web.activity.ActivityCenterActivity;
import com.e.web.activity.HomeActivity;
import com.e.web.activity.InfoConfirmActivity;
import com.e.web.activity.PrivilegeActivity;
import com.e.web.activity.ProductsActivity;
import com.e.web.activity.WriteInfoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Products tab, order form and payment instructions, reached through the home screen's tabs.
 */
public class ProductsTest extends JobTestBase {

	/** Opens the products tab and waits for its grid. */
	private ProductsActivity products(HomeActivity home) {
		press(home, R.id.home_products_rbn);
		// The grid is filled later, so this waits until its adapter holds at least one cell; tests
		// then never read a missing or empty adapter.
		final ProductsActivity p = waitForPage(home, ProductsActivity.class);
		waitFor("grid", new Callable<Boolean>() {
			public Boolean call() {
				// The null check comes first because the grid may have no adapter yet; the &&
				// stops before getCount is called on null.
				return grid(p).getAdapter() != null && grid(p).getAdapter().getCount() > 0;
			}
		});
		return p;
	}

	private GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.products_center_gridview);
	}

	/** The category names the grid shows, comma-separated. */
	private String cells(Activity a) {
		GridView grid = grid(a);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new view for each position, so cells
			// that are not laid out are read as well.
			View v = grid.getAdapter().getView(i, null, grid);
			// Only cells after the first get a leading comma: three categories give
			// "QQ业务,话费充值,游戏点卡" with no trailing comma.
			sb.append(i > 0 ? "," : "").append(((TextView) v.findViewById(R.id.main_gridview_item_tv)).getText());
		}
		return sb.toString();
	}

	private void search(Activity a, String key) {
		type(a, R.id.search_keyword_et, key);
		click(a, R.id.search_btn);
	}

	/** Taps a grid cell of the products tab and returns the order form it opens. */
	private WriteInfoActivity form(HomeActivity home, int cell) {
		// The cast throws ClassCastException unless the products tab is the page the home screen
		// shows.
		ProductsActivity p = page(home);
		// A null view is enough here; the cell index serves as both position and id.
		grid(p).performItemClick(null, cell, cell);
		return waitForPage(home, WriteInfoActivity.class);
	}

	/** Touches a picker field and taps a row of the pull-down it opens. */
	private void pick(Activity a, int field, int row) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal, and only ACTION_DOWN is sent: the field opens its
		// pull-down on touch, with no click.
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		a.findViewById(field).dispatchTouchEvent(e);
		PopupWindow win = shadowOf(app).getLatestPopupWindow();
		assertTrue("pull-down shows", win.isShowing());
		ListView list = (ListView) win.getContentView().findViewById(R.id.product_item_listview);
		((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(0).performClick();
		// Runs pending main-looper work, so the row's click takes effect and the pull-down closes
		// before the check below.
		idle();
		assertFalse("pull-down closes", win.isShowing());
	}

	/** The extra rows of a form, "title:value;" each; option rows list their choices with "/". */
	private String rows(Activity a, int id) {
		ViewGroup rows = (ViewGroup) a.findViewById(id);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each row is a ViewGroup with its title at child 0 and its value at child 1.
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			sb.append(((TextView) row.getChildAt(0)).getText()).append(':');
			View v = row.getChildAt(1);
			if (v instanceof RadioGroup) {
				for (int j = 0; j < ((RadioGroup) v).getChildCount(); j++) {
					// Option labels are trimmed and joined with "/": a row titled 开通时长 with two
					// buttons gives "开通时长:1个月/3个月;". A layout with no rows gives "".
					sb.append(j > 0 ? "/" : "").append(((TextView) ((RadioGroup) v).getChildAt(j)).getText().toString().trim());
				}
			} else {
				sb.append(((TextView) v).getText());
			}
			sb.append(';');
		}
		return sb.toString();
	}

	/** Taps an option of the form's extra rows. */
	private void choose(Activity a, String title) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.info_param_layout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View v = ((ViewGroup) rows.getChildAt(i)).getChildAt(1);
			// Rows whose value is not a RadioGroup fail the loop condition at once and are
			// skipped; the first button whose trimmed label matches is clicked.
			for (int j = 0; v instanceof RadioGroup && j < ((RadioGroup) v).getChildCount(); j++) {
				View b = ((RadioGroup) v).getChildAt(j);
				if (((TextView) b).getText().toString().trim().equals(title)) {
					b.performClick();
					return;
				}
			}
		}
		// Reached only when no option in any row matches the title.
		throw new AssertionError("no option " + title);
	}

	/** Submits the form and returns the confirmation page it opens. */
	private InfoConfirmActivity submit(HomeActivity home, WriteInfoActivity w) {
		click(w, R.id.product_rechange_btn);
		return waitForPage(home, InfoConfirmActivity.class);
	}

	/** The date the form's date row holds. */
	private String date(Activity w) {
		// The date row is found by its "start" tag, not by an id.
		return ((TextView) w.findViewById(R.id.info_param_layout).findViewWithTag("start")).getText().toString();
	}

	private String today() {
		// Formats today in the default time zone in the same yyyy-MM-dd form that the form's date
		// row uses.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@Test
	public void productGridSearchesAndDeleteBringsAllBack() {
		HomeActivity home = loggedIn();
		final ProductsActivity p = products(home);
		assertEquals("QQ业务,话费充值,游戏点卡", cells(p));
		final GridView grid = grid(p);
		// An exact 480x700 measure and layout give the grid a size, so it attaches child views and
		// getChildCount counts the cells it shows.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 700);
		assertEquals(3, grid.getChildCount());
		// Cell images arrive after the cells do; this waits until every attached cell's ImageView
		// has a drawable.
		waitFor("cell images", new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < grid.getChildCount(); i++) {
					if (((ImageView) grid.getChildAt(i).findViewById(R.id.main_gridview_item_iv)).getDrawable() == null) {
						return false;
					}
				}
				return true;
			}
		});
		// The keyword narrows the grid to the category holding a matching product.
		search(p, "黄钻");
		waitFor("search result", new Callable<Boolean>() {
			public Boolean call() {
				return cells(p).equals("QQ业务");
			}
		});
		// a cell of the result opens the form at the first product found in it
		WriteInfoActivity w = form(home, 0);
		assertText("QQ黄钻", w, R.id.product_subname_spiner);
		// The back button returns to the same ProductsActivity instance, and the filtered grid
		// stays as it was.
		click(w, R.id.title_left_btn);
		assertEquals(p, page(home));
		assertEquals("QQ业务", cells(p));
		search(p, "手表");
		// A keyword with no match shows a dialog instead of emptying the grid.
		waitForDialog("没有找到相关产品");
		clickDialog(R.id.dialog_yes_btn);
		// The delete button clears the keyword and brings back all three categories.
		click(p, R.id.search_del_btn);
		assertEquals("", text(p, R.id.search_keyword_et));
		assertEquals("QQ业务,话费充值,游戏点卡", cells(p));
	}

	@Test
	public void orderFormPicksProductsAndSubmits() {
		HomeActivity home = loggedIn();
		products(home);
		// Today is read once before the form opens and once after it, so the check at 193 also
		// passes if midnight falls between the two.
		String before = today();
		WriteInfoActivity w = form(home, 0);
		String date = date(w);
		assertTrue(date, date.equals(before) || date.equals(today()));
		assertText("QQ业务", w, R.id.product_name_spiner);
		assertText("QQ会员", w, R.id.product_subname_spiner);
		assertText("10 元", w, R.id.product_price_tv);
		assertText("开通QQ会员，尊享多项特权", w, R.id.product_summary_ev);
		assertText(PHONE, w, R.id.product_pay_num_ev);
		assertText("QQ号码", w, R.id.product_pay_qq_tag);
		// The first category's product has three extra rows: a date, a choice of two terms, and an
		// empty remark.
		assertEquals("开通日期:" + date + ";开通时长:1个月/3个月;备注:;", rows(w, R.id.info_param_layout));
		// Choosing the second category changes product, price and pay label together, and that
		// product has no extra rows.
		pick(w, R.id.product_name_spiner, 1);
		assertText("话费充值", w, R.id.product_name_spiner);
		assertText("话费50元", w, R.id.product_subname_spiner);
		assertText("49.5 元", w, R.id.product_price_tv);
		assertText("电子钱包", w, R.id.product_pay_qq_tag);
		assertEquals("", rows(w, R.id.info_param_layout));
		pick(w, R.id.product_name_spiner, 0);
		// After returning to the first category, its second product rebuilds the extra rows with a
		// different pair of terms and no date row.
		pick(w, R.id.product_subname_spiner, 1);
		assertText("QQ黄钻", w, R.id.product_subname_spiner);
		assertText("QQ号码", w, R.id.product_pay_qq_tag);
		assertEquals("开通时长:1个月/6个月;", rows(w, R.id.info_param_layout));
		type(w, R.id.product_qq_num_ev, "123456");
		choose(w, "6个月");
		submit(home, w);
		// Each submit sets the static order number, which must be exactly 18 digits; the server
		// must also have sent a code to PHONE.
		assertTrue(InfoConfirmActivity.orderno, InfoConfirmActivity.orderno.matches("\\d{18}"));
		assertNotNull(server.lastCode(PHONE));
	}

	@Test
	public void paymentInstructionsDialAndTextTheGivenNumbers() {
		HomeActivity home = loggedIn();
		products(home);
		WriteInfoActivity w = form(home, 0);
		type(w, R.id.product_qq_num_ev, "123456");
		choose(w, "3个月");
		((TextView) w.findViewById(R.id.info_param_layout).findViewWithTag("remark")).setText("尽快");
		InfoConfirmActivity c = submit(home, w);
		assertText("QQ业务", c, R.id.product_name_confirm_tv);
		assertText("10 元", c, R.id.product_price_tv);
		assertText(PHONE, c, R.id.product_pay_num_tv);
		assertText("QQ号码", c, R.id.product_pay_qq_tag);
		assertText("123456", c, R.id.product_qq_num_tv);
		assertText("开通QQ会员，尊享多项特权", c, R.id.product_summary_ev);
		String rows = rows(c, R.id.product_confirm_layout);
		// contains is used because the order of the rows on the confirmation page is not checked.
		assertTrue(rows, rows.contains("开通日期:" + date(w) + ";") && rows.contains("开通时长:3个月;") && rows.contains("备注:尽快;"));
		// Paying before the code is typed only shows a toast.
		click(c, R.id.product_shengxun_recharge_btn);
		waitForToast("请输入验证码");
		// Types the code the server recorded for PHONE at submit.
		type(c, R.id.product_experience_ev, server.lastCode(PHONE));
		click(c, R.id.product_shengxun_recharge_btn);
		String no = InfoConfirmActivity.orderno;
		waitForDialog("请拨打125900001，按语音提示支付订单" + no + "，金额10元");
		clickDialog(R.id.dialog_yes_btn);
		// Pages are hosted in the home activity, so the intents they start are read from the home
		// activity's shadow.
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:125900001", call.getDataString());
		// The text payment sends "ZF" plus the order number in the sms_body extra to the number
		// shown in the dialog.
		click(c, R.id.product_duanxin_rechange_btn);
		waitForDialog("请发送短信ZF" + no + "到10660001，支付金额10元");
		clickDialog(R.id.dialog_yes_btn);
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10660001", sms.getDataString());
		assertEquals("ZF" + no, sms.getStringExtra("sms_body"));
	}

	@Test
	public void formWithoutCachedListLoadsCatalogueAndShowsItsProduct() {
		final HomeActivity home = loggedIn();
		// as after a login reply without a catalogue; offer 102 is the second product of its category
		app.setGoodList(null);
		press(home, R.id.home_activity_rbn);
		final ActivityCenterActivity centre = waitForPage(home, ActivityCenterActivity.class);
		press(centre, R.id.activity_center_privileges_rbn);
		final ListView offers = (ListView) centre.findViewById(R.id.activity_center_listview);
		waitFor("offers", new Callable<Boolean>() {
			public Boolean call() {
				return offers.getAdapter() != null && offers.getAdapter().getCount() > 0;
			}
		});
		offers.getAdapter().getView(0, null, offers).findViewById(R.id.home_firstpage_listview_item_btn).performClick();
		final PrivilegeActivity privilege = waitForPage(home, PrivilegeActivity.class);
		// The list's first offer opens on offer 101; the next button moves on to the second offer.
		waitFor("offer 101", new Callable<Boolean>() {
			public Boolean call() {
				return text(privilege, R.id.privilege_title_tv).equals("QQ会员八折");
			}
		});
		click(privilege, R.id.privilege_next_btn);
		assertText("黄钻送礼包", privilege, R.id.privilege_title_tv);
		click(privilege, R.id.title_right_btn);
		final WriteInfoActivity w = waitForPage(home, WriteInfoActivity.class);
		// Waits until the catalogue is cached again and the form has filled in a price.
		waitFor("catalogue", new Callable<Boolean>() {
			public Boolean call() {
				return app.getGoodLists() != null && text(w, R.id.product_price_tv).length() > 0;
			}
		});
		assertText("QQ业务", w, R.id.product_name_spiner);
		assertText("QQ黄钻", w, R.id.product_subname_spiner);
		assertText("QQ空间黄钻贵族", w, R.id.product_summary_ev);
		assertEquals("开通时长:1个月/6个月;", rows(w, R.id.info_param_layout));
	}

	@Test
	public void orderFormChecksPayNumberQqAndDate() {
		HomeActivity home = loggedIn();
		products(home);
		WriteInfoActivity w = form(home, 0);
		// A pay number of one space is refused as missing, the same as an empty one.
		type(w, R.id.product_pay_num_ev, " ");
		click(w, R.id.product_rechange_btn);
		waitForToast("请输入支付号码");
		type(w, R.id.product_pay_num_ev, PHONE);
		click(w, R.id.product_rechange_btn);
		waitForToast("请输入QQ号码");
		type(w, R.id.product_qq_num_ev, "123456");
		((TextView) w.findViewById(R.id.info_param_layout).findViewWithTag("start")).setText("2013-02-30");
		click(w, R.id.product_rechange_btn);
		waitForToast("开通日期格式不正确");
		// No code is sent to the pay number while any check fails.
		assertNull(server.lastCode(PHONE));
		// class 2 asks for no QQ number; a corrected retry goes through, the code to the pay number given
		pick(w, R.id.product_name_spiner, 1);
		// An empty QQ number passes for this category, and the code goes to the new pay number,
		// not to PHONE.
		type(w, R.id.product_qq_num_ev, "");
		type(w, R.id.product_pay_num_ev, "13700000000");
		InfoConfirmActivity c = submit(home, w);
		assertText("电子钱包", c, R.id.product_pay_qq_tag);
		assertText("13700000000", c, R.id.product_pay_num_tv);
		assertNull(server.lastCode(PHONE));
		assertNotNull(server.lastCode("13700000000"));
	}

	@Test
	public void wrongCodeIsRefusedAndANewOrderShowsOnlyItsRows() {
		HomeActivity home = loggedIn();
		products(home);
		WriteInfoActivity w = form(home, 0);
		type(w, R.id.product_qq_num_ev, "123456");
		InfoConfirmActivity c = submit(home, w);
		String first = InfoConfirmActivity.orderno;
		// Picks whichever of two six-digit strings differs from the real code, so the code is
		// always wrong.
		type(c, R.id.product_experience_ev, server.lastCode(PHONE).equals("000000") ? "111111" : "000000");
		click(c, R.id.product_duanxin_rechange_btn);
		waitForToast("验证码错误");
		click(c, R.id.title_left_btn);
		w = waitForPage(home, WriteInfoActivity.class);
		// Back on the form, the third category is chosen for a second order.
		pick(w, R.id.product_name_spiner, 2);
		type(w, R.id.product_qq_num_ev, "123456");
		c = submit(home, w);
		// Each submit gets its own order number.
		assertFalse(first.equals(InfoConfirmActivity.orderno));
		assertText("游戏点卡", c, R.id.product_name_confirm_tv);
		assertText("29 元", c, R.id.product_price_tv);
		// The confirmation shows only the new product's single row, with nothing left over from
		// the first order.
		assertEquals("游戏区服:;", rows(c, R.id.product_confirm_layout));
	}

	@Test
	public void formWhoseCatalogueFailsToLoadClosesItsLoadingDialog() throws Exception {
		HomeActivity home = loggedIn();
		products(home);
		app.setGoodList(null);
		// The cache is cleared and the backend broken before the form opens, so its catalogue load
		// fails.
		breakBackend();
		WriteInfoActivity w = form(home, 0);
		// Even on failure, the loading dialog must close.
		waitForLoadingClosed();
		assertNull(app.getGoodLists());
		// with no product shown the order button does nothing
		type(w, R.id.product_pay_num_ev, PHONE);
		type(w, R.id.product_qq_num_ev, "123456");
		click(w, R.id.product_rechange_btn);
		// With no product loaded, the order button neither opens a page nor leaves the form.
		assertEquals(w, page(home));
	}

	@Test
	public void aCategoryWithoutProductsLeavesTheFormOnItsProduct() throws Exception {
		// the stand-in's catalogue gets a fourth category with no products
		JsonArray cats = data().getAsJsonArray("goodlist");
		// A deep copy of the third category keeps the changes below away from the original entry.
		JsonObject empty = cats.get(2).getAsJsonObject().deepCopy();
		empty.addProperty("classid", "4");
		empty.addProperty("classname", "流量包");
		empty.add("gooddetail", new JsonArray());
		// The catalogue is changed before login, so the app receives the fourth category.
		cats.add(empty);
		HomeActivity home = loggedIn();
		products(home);
		WriteInfoActivity w = form(home, 0);
		// Picking the empty category keeps the category and product the form already shows.
		pick(w, R.id.product_name_spiner, 3);
		assertText("QQ业务", w, R.id.product_name_spiner);
		type(w, R.id.product_qq_num_ev, "123456");
		// The order still goes through with the first category.
		assertText("QQ业务", submit(home, w), R.id.product_name_confirm_tv);
	}
}
