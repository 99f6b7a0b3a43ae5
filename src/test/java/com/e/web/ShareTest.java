/*
 * Drives the sharing screens of a logged-in app under Robolectric: each test opens the share list
 * from the home screen, presses tabs, buttons and rows, and waits for the backend reply before
 * reading row cells or the page on top. Waits such as waitForRows, waitForPage and waitFor poll
 * until the reply lands, so asserts come only after them. Row counts follow from what a test seeds
 * before opening the list: with nothing seeded the newest list shows two rows, and after seed(14,
 * ...) it shows fifteen.
 */
package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.e.web.activity.HomeActivity;
import com.e.web.activity.ShareActivity;
import com.e.web.activity.ShareCommentActivity;
import com.e.web.activity.ShareInfoActivity;
import com.e.web.activity.ShareResultActivity;
import com.e.web.activity.ShareShowsActivity;
import com.e.web.model.Para;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing lists (ShareActivity, 00014), the search and its results, the help page.
 */
public class ShareTest extends SharePages {

	@Test
	public void listsShowNewestHotCategoryAndRefresh() {
		// The home activity hosts every page, so openShares, press, waitForPage and back all work
		// through it.
		HomeActivity home = loggedIn();
		ShareActivity share = openShares(home);
		final ListView lv = list(share);
		// The list fills only when the reply arrives, so its cells are read after the wait for two
		// rows.
		waitForRows(lv, 2);
		assertEquals("易小充", cell(lv, 0, R.id.share_type_item_userid_tv));
		// The time cell is relative, so only its " 天前" ending is checked rather than a count of
		// days.
		assertTrue(cell(lv, 0, R.id.share_type_item_time_tv).endsWith(" 天前"));
		assertEquals("捡到一串钥匙", cell(lv, 0, R.id.share_type_item_area_tv));
		assertEquals("北京市西城区西单北大街", cell(lv, 0, R.id.share_type_item_addr_tv));
		// Distance takes two forms: a figure in kilometres for row 0 and a bucket label for row 1.
		assertEquals("2.56公里", cell(lv, 0, R.id.share_type_item_distance_tv));
		assertEquals("1公里内", cell(lv, 1, R.id.share_type_item_distance_tv));
		// Avatars load after the rows, so the test polls row 1's image view until its background
		// is a bitmap 120 pixels wide; a row not yet laid out gives null and the check keeps
		// waiting.
		waitFor("avatar", new Callable<Boolean>() {
			public Boolean call() {
				View row = lv.getChildAt(1);
				Drawable d = row == null ? null : row.findViewById(R.id.share_type_item_iv).getBackground();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 120;
			}
		});

		// The hot tab orders the rows differently: its first row is a share that was not first
		// under newest.
		press(share, R.id.share_hot_rbn);
		waitForRows(lv, 2);
		assertEquals("旧书捐给山区小学", cell(lv, 0, R.id.share_type_item_area_tv));

		// Choosing a category cuts the list to one row and writes the category onto the chooser
		// button itself.
		press(share, R.id.share_chose_type_btn);
		choose("失物招领");
		// A list page being fetched lays out before the reply comes.
		layOut(lv);
		waitForRows(lv, 1);
		assertEquals("捡到一串钥匙", cell(lv, 0, R.id.share_type_item_area_tv));
		assertEquals("失物招领", text(share, R.id.share_chose_type_btn));

		// 最新 shows the kept first page; refresh fetches the share added since.
		press(share, R.id.share_new_rbn);
		waitForRows(lv, 2);
		// The seeded title gets an index suffix, so seed(1, "旧自行车", ...) adds "旧自行车0", the row 0
		// checked below.
		seed(1, "旧自行车", "朝阳区");
		// The title bar's right button refreshes, taking the list from two rows to three with the
		// new share on top.
		share.findViewById(R.id.title_right_btn).performClick();
		layOut(lv);
		waitForRows(lv, 3);
		assertEquals("旧自行车0", cell(lv, 0, R.id.share_type_item_area_tv));
		// Back on the hot tab the list also waits for three rows, the new share now counted there
		// too.
		press(share, R.id.share_hot_rbn);
		waitForRows(lv, 3);
	}

	@Test
	public void helpPageOpensFromTheList() {
		HomeActivity home = loggedIn();
		// The summary button on the share list opens the help page inside the same home activity.
		press(openShares(home), R.id.share_summary_btn);
		ShareShowsActivity shows = waitForPage(home, ShareShowsActivity.class);
		assertEquals(app.getString(R.string.share_shows), text(shows, R.id.title_tv));
		// Back from the help page returns to the share list instead of leaving the tab.
		back(home);
		waitForPage(home, ShareActivity.class);
	}

	@Test
	public void loadMoreAddsTheNextPage() {
		HomeActivity home = loggedIn();
		// Fourteen seeded shares plus the two present without seeding make sixteen, one more than
		// the fifteen the first page shows.
		seed(14, "旧衣服", "朝阳区");
		ListView lv = list(openShares(home));
		waitForRows(lv, 15);
		// The footer is visible while more rows remain; clicking it fetches the next page.
		View footer = lv.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		waitForRows(lv, 16);
		// The single row on the second page is the older book share, so the seeded shares are
		// listed ahead of it.
		assertEquals("旧书捐给山区小学", cell(lv, 15, R.id.share_type_item_area_tv));
		// With all sixteen rows loaded nothing is left to fetch, so the footer hides.
		assertEquals(View.GONE, footer.getVisibility());
	}

	/** Searches with the search tab's fields and returns the result page. */
	private ShareResultActivity search(HomeActivity home, String category, String place, String distance) {
		// The share list must already be open, since the search tab is reached from it; every
		// caller opens it or returns to it first.
		ShareActivity share = waitForPage(home, ShareActivity.class);
		press(share, R.id.share_search_rbn);
		// Each spinner is touched before choose picks one of its entries, category first, then
		// distance.
		touch(share.findViewById(R.id.share_type_spinner1));
		choose(category);
		touch(share.findViewById(R.id.share_type_spinner2));
		choose(distance);
		type(share, R.id.share_type_ev, place);
		press(share, R.id.share_search_btn);
		return waitForPage(home, ShareResultActivity.class);
	}

	@Test
	public void searchListsMatchesLoadsMoreAndOpensOne() throws Exception {
		HomeActivity home = loggedIn();
		seed(12, "旧衣服", "朝阳区");
		ShareActivity share = openShares(home);
		press(share, R.id.share_search_rbn);
		// With the place field empty, search only shows a toast asking for a place name.
		press(share, R.id.share_search_btn);
		assertEquals("请输入地点名称", ShadowToast.getTextOfLatestToast());

		ShareResultActivity result = search(home, "二手转让", "朝阳", "3000米以上");
		assertEquals("有12条匹配结果", text(result, R.id.share_result_title));
		ListView rl = (ListView) result.findViewById(R.id.share_result_listview);
		// Results come ten to a page, so twelve matches fill one page of ten and one of two.
		waitForRows(rl, 10);
		assertEquals("旧衣服0", cell(rl, 0, R.id.share_result_item_tv2));
		assertEquals("139****5678", cell(rl, 0, R.id.share_result_item_tv1));
		rl.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer click's reply must arrive and the list be laid out again before rows 10 and
		// 11 exist as children.
		waitForReply();
		layOut(rl);
		waitForRows(rl, 12);
		assertEquals("旧衣服10", cell(rl, 10, R.id.share_result_item_tv2));
		assertEquals("旧衣服11", cell(rl, 11, R.id.share_result_item_tv2));

		// The position passed is two ahead of the result index, so 2 + 11 opens the match at index
		// 11, whose title "旧衣服11" is checked below.
		rl.performItemClick(null, 2 + 11, 0);
		final ShareCommentActivity one = waitForPage(home, ShareCommentActivity.class);
		// The comment page fills its title from its own request, so the test polls for it.
		waitFor("the share", new Callable<Boolean>() {
			public Boolean call() {
				return text(one, R.id.share_comment_title_tv).equals("标题：旧衣服11");
			}
		});
	}

	@Test
	public void searchKeepsToDistanceAndCategory() {
		HomeActivity home = loggedIn();
		openShares(home);
		// With nothing seeded, distance alone decides the count: within 1000 m one share matches,
		// within 3000 m both.
		ListView rl = (ListView) search(home, "全部", "北京市", "1000米内").findViewById(R.id.share_result_listview);
		waitForRows(rl, 1);
		assertEquals("旧书捐给山区小学", cell(rl, 0, R.id.share_result_item_tv2));
		assertEquals("0", cell(rl, 0, R.id.share_result_item_tv4));
		back(home);
		rl = (ListView) search(home, "全部", "北京市", "3000米内").findViewById(R.id.share_result_listview);
		waitForRows(rl, 2);
		back(home);
		// Category and distance combine: lost-and-found beyond 3000 m leaves only the keys share.
		rl = (ListView) search(home, "失物招领", "北京市", "3000米以上").findViewById(R.id.share_result_listview);
		waitForRows(rl, 1);
		assertEquals("捡到一串钥匙", cell(rl, 0, R.id.share_result_item_tv2));
		back(home);
		// A place with no matches hides the result list layout and shows the second layout
		// instead.
		ShareResultActivity none = search(home, "全部", "上海", "3000米以上");
		assertEquals(View.GONE, none.findViewById(R.id.share_result_layout1).getVisibility());
		assertEquals(View.VISIBLE, none.findViewById(R.id.share_result_layout2).getVisibility());
	}

	/** Replies that can't be read: more results stop loading, the search says so, a share that didn't come has no avatar to open. */
	@Test
	public void unreadableRepliesLeaveThePagesUsable() throws Exception {
		HomeActivity home = loggedIn();
		seed(12, "旧衣服", "朝阳区");
		openShares(home);
		ListView rl = (ListView) search(home, "二手转让", "朝阳", "3000米以上").findViewById(R.id.share_result_listview);
		waitForRows(rl, 10);
		// From here replies cannot be read; the ten rows already loaded are not fetched again.
		breakBackend();
		rl.findViewById(R.id.xlistview_footer_content).performClick();
		final TextView hint = (TextView) rl.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer hint returning to "查看更多" shows the failed load-more ended rather than staying
		// in its loading state.
		waitFor("load-more to stop", new Callable<Boolean>() {
			public Boolean call() {
				return hint.getText().toString().equals("查看更多");
			}
		});
		back(home);
		ShareActivity share = waitForPage(home, ShareActivity.class);
		press(share, R.id.share_search_rbn);
		// On the search tab, pressing search now ends in the data error toast, and its loading
		// dialog still closes.
		press(share, R.id.share_search_btn);
		waitForToast("获取数据错误");
		waitForLoadingClosed();
		press(share, R.id.share_new_rbn);
		// Row 1 of the newest list still opens its comment page; its share never arrives, so
		// pressing the user image leaves that page on top.
		list(share).performItemClick(null, 1, 0);
		ShareCommentActivity one = waitForPage(home, ShareCommentActivity.class);
		waitForLoadingClosed();
		press(one, R.id.share_user_iv);
		assertTrue(page(home) instanceof ShareCommentActivity);
	}

	/** A login elsewhere ends this one: the server's refusals reach the screen. */
	@Test
	public void staleLoginShowsTheErrors() {
		HomeActivity home = loggedIn();
		press(openShares(home), R.id.share_info_btn);
		ShareInfoActivity info = waitForPage(home, ShareInfoActivity.class);
		waitForPerson();
		// Sending the same phone and password through send ends the session the app holds, so the
		// next requests are refused.
		send("00001", new Para(PHONE, PASSWORD, null, null, null));
		type(info, R.id.share_commnet_name_ev, "旧玩具");
		type(info, R.id.share_commnet_area_ev, "海淀区");
		type(info, R.id.comment_ev, "送人");
		press(info, R.id.comment_btn);
		// The refusal of the new share comes back as a dialog, while the refresh back on the list
		// shows only the data error toast.
		assertEquals("登录已失效，请重新登录", waitForDialog());
		back(home);
		press(waitForPage(home, ShareActivity.class), R.id.title_right_btn);
		waitForToast("获取数据错误");
	}
}
