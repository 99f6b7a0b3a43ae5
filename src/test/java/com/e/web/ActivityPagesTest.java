/*
 * Exercises the task pages opened from the activity centre's rows through CentreTestBase, where
 * task(i, type) opens row i and returns that page. The tests cover claiming a new-task reward,
 * three lucky draws followed by the used-up message, and LianLianFa's recommend code, contact pick
 * and SMS. They also cover the app list with details, download and install, and the answer game
 * with its countdown, submit, restart and ranking. The last two tests check that each page's
 * loading dialog closes when the backend gives bad replies or the server is stopped.
 */
package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.e.web.activity.ActivityCenterActivity;
import com.e.web.activity.AppDetailsActivity;
import com.e.web.activity.AppDownloadActivity;
import com.e.web.activity.DownloadShowsActivity;
import com.e.web.activity.FavorActivity;
import com.e.web.activity.GameShowsActivity;
import com.e.web.activity.LianLianFa;
import com.e.web.activity.LianLianFaShow;
import com.e.web.activity.LuckDrawActivity;
import com.e.web.activity.NewTaskActivity;
import com.e.web.activity.RoundActivity;
import com.e.web.activity.SoletrarActivity;
import com.e.web.activity.WriteInfoActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * The activity centre's task pages: new tasks, lucky draw, LianLianFa, app downloads, the answer game.
 */
public class ActivityPagesTest extends CentreTestBase {
	/**
	 * The story the round page shows; the game's story button must show the same text in a dialog.
	 */
	private static final String STORY = "小明用手机给妈妈充了50元话费，又给自己开通了3个月QQ会员。请根据充值常识回答下面的问题。";

	/** The device's contacts: contact 7 with one number. */
	public static class Contacts extends DeviceProvider {
		/**
		 * Ignores the uri, projection and selection and returns the same single row for any query,
		 * so looking up contact 7 always yields 13700001111.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", ContactsContract.CommonDataKinds.Phone.NUMBER });
			c.addRow(new Object[] { "7", "13700001111" });
			return c;
		}
	}

	/**
	 * Returns the resource entry name of the drawable on the row's icon, so a task's state is
	 * checked by a name such as ico5_off.
	 */
	private String icon(ListView lv, int pos) {
		ImageView v = (ImageView) row(lv, pos).findViewById(R.id.new_task_item_iv);
		// Robolectric's shadow drawable remembers the resource id the drawable was created from.
		return app.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void claimingAReadyRewardShowsTheMessageAndMarksItClaimed() {
		ListView lv = list(task(0, NewTaskActivity.class), R.id.product_reg_list);
		assertEquals("注册账号", rowText(lv, 1, R.id.task_item_tv1));
		// Before claiming, rows 1 and 2 show different icons.
		assertEquals("ico5_off", icon(lv, 1));
		assertEquals("ico6_off", icon(lv, 2));
		tapIn(lv, 1, R.id.new_task_item_iv);
		settle();
		assertEquals("领取成功，获得10积分", dialogMessage());
		clickDialog(R.id.dialog_yes_btn);
		// Closing the dialog turns row 1's icon into ico4_off, and the server has credited 10
		// points.
		assertEquals("ico4_off", icon(lv, 1));
		assertEquals(10, server.points(PHONE));
	}

	@Test
	public void drawsShowThePrizeAndCountDownToUsedUp() {
		LuckDrawActivity ld = task(4, LuckDrawActivity.class);
		GridView grid = (GridView) ld.findViewById(R.id.gife_gridview);
		// The dialog messages expected for the first three draws, in order.
		String[] prizes = { "恭喜您抽中：10个赠币", "恭喜您抽中：流量礼包", "很遗憾，谢谢参与" };
		assertText("剩余抽奖次数：3", ld, R.id.luck_draw_count_tv);
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(null, i, i);
			settle();
			assertEquals(prizes[i], dialogMessage());
			clickDialog(R.id.dialog_yes_btn);
			// After draw i, 2 - i draws remain: 2, then 1, then 0.
			assertText("剩余抽奖次数：" + (2 - i), ld, R.id.luck_draw_count_tv);
		}
		// A fourth draw, on cell 8, is refused with the used-up message before the coin total is
		// checked.
		grid.performItemClick(null, 8, 8);
		assertEquals("抽奖次数已用尽", dialogMessage());
		assertEquals(30, server.coins(PHONE));
	}

	@Test
	public void lianLianFaCodeContactSmsRulesAndJoin() throws Exception {
		LianLianFa llf = task(5, LianLianFa.class);
		String sms = "充值优惠连连发：注册填写推荐码TJ10002，新用户送20个赠币，快来试试吧！";
		assertText(sms, llf, R.id.llf_recommend_content_et);
		click(llf, R.id.llf_getnum_btn);
		settle();
		assertEquals("您的推荐码：TJ10002", ShadowToast.getTextOfLatestToast());
		click(llf, R.id.llf_recommend_btn);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		// Registered just before the pick, so the page's lookup of the picked contact reads the
		// row from Contacts.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
		click(llf, R.id.llf_linkman_btn);
		// The pick is recorded on home, the activity hosting the task pages.
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returns RESULT_OK with the uri of contact 7 under the request code the page used, as the
		// picker would.
		result(llf, pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertText("13700001111", llf, R.id.llf_recommend_phone_et);
		click(llf, R.id.llf_recommend_btn);
		Intent send = started();
		assertEquals("smsto:13700001111", send.getDataString());
		assertEquals(sms, send.getStringExtra("sms_body"));

		click(llf, R.id.llf_summary_btn);
		assertText("活动说明", waitForPage(home, LianLianFaShow.class), R.id.title_tv);
		click(page(home), R.id.title_left_btn);
		click(waitForPage(home, LianLianFa.class), R.id.title_right_btn);
		waitForPage(home, WriteInfoActivity.class);
		// Joining from this page records id 101.
		assertEquals("101", WriteInfoActivity.id);
	}

	@Test
	public void appListDetailsDownloadAndSummary() throws Exception {
		AppDownloadActivity ad = task(2, AppDownloadActivity.class);
		// The list is found as the first child of app_list_layout, not by its own id.
		ListView lv = (ListView) ((ViewGroup) ad.findViewById(R.id.app_list_layout)).getChildAt(0);
		assertEquals(3, lv.getCount());
		assertEquals("记账本", rowText(lv, 1, R.id.app_title_tv));
		waitForImage((ImageView) row(lv, 1).findViewById(R.id.app_list_item_iv));
		tapIn(lv, 1, R.id.app_list_item_download_btn);
		settle();
		assertEquals("正在下载该软件……", ShadowToast.getTextOfLatestToast());
		// Downloading from row 1 ends in an install request for app2.apk.
		assertEquals("package app2.apk", installed());

		tapRow(lv, 0);
		AppDetailsActivity det = waitForPage(home, AppDetailsActivity.class);
		assertText("手机天气", det, R.id.app_name_tv);
		assertText("作者：天气工作室", det, R.id.app_author_tv);
		assertText("版本：2.1", det, R.id.app_version_tv);
		ViewGroup shots = (ViewGroup) det.findViewById(R.id.app_detail_iv_layout);
		// The details page shows two screenshots, and the test waits for the second one's image.
		assertEquals(2, shots.getChildCount());
		waitForImage((ImageView) ((ViewGroup) shots.getChildAt(1)).getChildAt(0));
		click(det, R.id.app_download_btn);
		settle();
		assertEquals("package app1.apk", installed());

		click(det, R.id.title_left_btn);
		click(waitForPage(home, AppDownloadActivity.class), R.id.program_summary_btn);
		assertText("下载说明", waitForPage(home, DownloadShowsActivity.class), R.id.title_tv);
	}

	@Test
	public void aFailedDownloadIsReported() throws Exception {
		// Points the first app's file at a URL that does not exist on the server, so its download
		// fails.
		data().getAsJsonArray("apps").get(0).getAsJsonObject().addProperty("file", server.url() + "files/gone.apk");
		AppDownloadActivity ad = task(2, AppDownloadActivity.class);
		tapIn((ListView) ((ViewGroup) ad.findViewById(R.id.app_list_layout)).getChildAt(0), 0, R.id.app_list_item_download_btn);
		waitForToast("下载失败!");
	}

	@Test
	public void answersAreSubmittedAndRanked() {
		RoundActivity round = task(3, RoundActivity.class);
		assertText(STORY, round, R.id.round_storyTv);
		click(round, R.id.begin_to_answer_btn);
		final SoletrarActivity game = waitForPage(home, SoletrarActivity.class);
		ListView lv = list(game, R.id.answer_list);
		assertEquals("QQ会员3个月是多少天？", rowText(lv, 1, R.id.answer_game_item_title_tv));
		// picks[i] is the radio button index chosen in question row i.
		int[] picks = { 1, 2, 0 };
		for (int i = 0; i < 3; i++) {
			((RadioGroup) row(lv, i).findViewById(R.id.anwer_game_item_radiogroup)).getChildAt(picks[i]).performClick();
		}
		// Waits until the timer shows a countdown in mm:ss form.
		waitFor("countdown", () -> text(game, R.id.answer_game_timer).matches("倒计时:\\d\\d:\\d\\d"));
		click(game, R.id.story_check_btn);
		assertEquals(STORY, dialogMessage());
		clickDialog(R.id.dialog_yes_btn);
		click(game, R.id.title_right_btn);
		settle();
		assertEquals("答案提交成功", dialogMessage());
		clickDialog(R.id.dialog_yes_btn);

		round = waitForPage(home, RoundActivity.class);
		// Records the timer text after submitting, to tell a restarted countdown from it.
		final String stopped = text(game, R.id.answer_game_timer);
		click(round, R.id.begin_to_answer_btn);
		// Reopening the game brings back the same activity instance, with its answers cleared.
		assertSame(game, waitForPage(home, SoletrarActivity.class));
		assertNull(game.getAid(0));
		// A restarted timer reads 09:5x and differs from the stopped text.
		waitFor("new countdown", () -> !text(game, R.id.answer_game_timer).equals(stopped)
				&& text(game, R.id.answer_game_timer).startsWith("倒计时:09:5"));
		back();
		press(round, R.id.anser_game_ranking_rbn);
		settle();
		ListView ranks = list(round, R.id.round_list);
		// Rank row 1 shows the phone with its middle four digits masked and a score of 3.
		assertEquals("139****5678", rowText(ranks, 1, R.id.answer_main_listview_item_tv12));
		assertEquals("3", rowText(ranks, 1, R.id.answer_main_listview_item_tv14));
		press(round, R.id.anser_game_questions_rbn);
		click(round, R.id.answer_game_summary_btn);
		assertText("活动说明", waitForPage(home, GameShowsActivity.class), R.id.title_tv);
	}

	@Test
	public void withNoQuestionsCachedTheGameLoadsThemAndRefusesNoAnswers() {
		RoundActivity round = task(3, RoundActivity.class);
		// Clearing the cached questions makes the game fetch them; afterwards the cache is filled
		// again.
		app.setQuestions(null);
		click(round, R.id.begin_to_answer_btn);
		SoletrarActivity game = waitForPage(home, SoletrarActivity.class);
		settle();
		assertEquals(3, list(game, R.id.answer_list).getCount());
		assertNotNull(app.getQuestions());
		click(game, R.id.title_right_btn);
		settle();
		// Submitting with no picks is refused with 请先作答.
		assertEquals("请先作答", dialogMessage());
	}

	@Test
	public void taskPagesCloseTheirLoadingDialogWhenRepliesFail() throws Exception {
		NewTaskActivity nt = task(0, NewTaskActivity.class);
		breakBackend();
		// Claiming a reward with the backend broken must still close the loading dialog.
		tapIn(list(nt, R.id.product_reg_list), 1, R.id.new_task_item_iv);
		waitForLoadingClosed();
		back();
		// the task list again, the draws left, the story
		ListView lv = list(waitForPage(home, ActivityCenterActivity.class), R.id.activity_center_listview);
		// Rows 0, 4 and 3 open new tasks, the lucky draw and the round page; the round page stays
		// open for the checks below.
		for (int pos : new int[] { 0, 4, 3 }) {
			tapIn(lv, pos, R.id.home_firstpage_listview_item_btn);
			waitForLoadingClosed();
			if (pos != 3) {
				back();
			}
		}
		RoundActivity round = waitForPage(home, RoundActivity.class);
		press(round, R.id.anser_game_ranking_rbn);
		waitForLoadingClosed();
		press(round, R.id.anser_game_questions_rbn);
		click(round, R.id.begin_to_answer_btn);
		waitForPage(home, SoletrarActivity.class);
		waitForLoadingClosed();
	}

	@Test
	public void pagesCloseTheirLoadingDialogWhenRequestsFail() {
		ActivityCenterActivity c = centre();
		// With the server stopped, every request in the rest of the test fails.
		server.stop();
		// the privileges, the favor list, then the task list, the draws, the story and the game
		press(c, R.id.activity_center_privileges_rbn);
		waitForLoadingClosed();
		click(c, R.id.more_privilege_btn);
		waitForPage(home, FavorActivity.class);
		waitForLoadingClosed();
		// Leaving the favor list returns to the centre, whose loading dialog must also be closed.
		back();
		waitForLoadingClosed();
		// Switches back to the task tab, because the privileges tab was showing.
		press(c, R.id.activity_center_task_rbn);
		for (int pos : new int[] { 0, 4, 3 }) {
			tapIn(list(c, R.id.activity_center_listview), pos, R.id.home_firstpage_listview_item_btn);
			waitForLoadingClosed();
			if (pos != 3) {
				back();
			}
		}
		click(waitForPage(home, RoundActivity.class), R.id.begin_to_answer_btn);
		waitForPage(home, SoletrarActivity.class);
		waitForLoadingClosed();
	}
}
