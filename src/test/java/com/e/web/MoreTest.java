package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.e.web.activity.ChangePwdActivity;
import com.e.web.activity.FAQActivity;
import com.e.web.activity.HomeActivity;
import com.e.web.activity.LoginActivity;
import com.e.web.activity.MoreActivity;
import com.e.web.activity.VersionsShowsActivity;
import com.e.web.model.Para;
import com.e.web.weibo.Oauth2;
import com.e.web.weibo.SinaWeiBo;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The More tab: FAQ and feedback, the version page, change password, log out and exit.
 */
public class MoreTest extends JobTestBase {

	/** Opens the More tab and returns its page. */
	private MoreActivity more(HomeActivity home) {
		press(home, R.id.home_more_rbn);
		return waitForPage(home, MoreActivity.class);
	}

	private ListView list(MoreActivity more) {
		// The list is the first child of more_item_layout, found by position rather than by id.
		return (ListView) ((ViewGroup) more.findViewById(R.id.more_item_layout)).getChildAt(0);
	}

	/** Taps a row of the More list. */
	private void row(MoreActivity more, int position) {
		ListView lv = list(more);
		// The row view comes fresh from the adapter, not from the laid-out list, so the tap works
		// before any layout pass. The position also serves as the item id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
	}

	/** The text of the given view in row position of a list, as the adapter draws it. */
	private String cell(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** Fills in the change password form and submits it. */
	private void changePwd(ChangePwdActivity c, String current, String new1, String new2) {
		// The field with id change_pwd_input_new_pwd_et takes the current password, and the two
		// numbered ones take the new password and its repeat.
		type(c, R.id.change_pwd_input_new_pwd_et, current);
		type(c, R.id.change_pwd_input_new_pwd_et1, new1);
		type(c, R.id.change_pwd_input_new_pwd_et2, new2);
		click(c, R.id.change_pwd_submit_btn);
	}

	/** Logs out through the More list and returns the login screen it opens. */
	private LoginActivity logout(HomeActivity home, MoreActivity more) {
		row(more, 3);
		assertEquals("确定要注销当前账号吗？", dialogMessage());
		clickDialog(R.id.dialog_yes_btn);
		// After yes, the home screen must already be finishing before the login screen is looked
		// for.
		assertTrue(home.isFinishing());
		return startedScreen(LoginActivity.class);
	}

	@Test
	public void moreTabShowsItsFiveRows() {
		MoreActivity more = more(loggedIn());
		ListView lv = list(more);
		assertEquals(5, lv.getAdapter().getCount());
		String[] titles = { "常见问题", "版本说明", "修改密码", "注销", "退出" };
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], cell(lv, i, R.id.more_item_tv));
		}
		assertText("更多", more, R.id.title_tv);
	}

	@Test
	public void faqShowsTheLoginFaqAndSendsFeedback() {
		HomeActivity home = loggedIn();
		row(more(home), 0);
		FAQActivity faq = waitForPage(home, FAQActivity.class);
		ListView lv = (ListView) faq.findViewById(R.id.faq_list_view);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("问2:", cell(lv, 1, R.id.faq_listview_item_q_tv1));
		assertEquals("赠币有什么用？", cell(lv, 1, R.id.faq_listview_item_tv1));
		assertEquals("答2:", cell(lv, 1, R.id.faq_listview_item_a_tv1));
		assertEquals("赠币可在赠币账户中领取到您的QQ账户。", cell(lv, 1, R.id.faq_listview_item_tv2));
		type(faq, R.id.faq_feedback_ev, "希望增加话费套餐");
		click(faq, R.id.faq_submit_btn);
		waitForDialog("反馈提交成功！");
		assertEquals(Arrays.asList("希望增加话费套餐"), server.feedback());
	}

	@Test
	public void feedbackNeedsTextAndShowsTheRefusal() {
		HomeActivity home = loggedIn();
		row(more(home), 0);
		FAQActivity faq = waitForPage(home, FAQActivity.class);
		type(faq, R.id.faq_feedback_ev, "  ");
		click(faq, R.id.faq_submit_btn);
		// Read straight after the click with no wait, because blank input made of spaces is
		// refused on the device before any request.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// the same account logs in elsewhere, so the session this app holds ends
		send("00001", new Para(PHONE, PASSWORD, "", "", ""));
		type(faq, R.id.faq_feedback_ev, "还有问题");
		click(faq, R.id.faq_submit_btn);
		waitForDialog("登录已失效，请重新登录");
		assertTrue(server.feedback().isEmpty());
	}

	@Test
	public void versionPageShowsTheAuthorAndNumber() {
		HomeActivity home = loggedIn();
		row(more(home), 1);
		VersionsShowsActivity v = waitForPage(home, VersionsShowsActivity.class);
		assertText("版本说明", v, R.id.title_tv);
		assertText("示例软件工作室", v, R.id.version_shows_author_tv);
		assertText(YCApp.VERSION, v, R.id.version_shows_num_tv);
		click(v, R.id.title_left_btn);
		assertTrue(page(home) instanceof MoreActivity);
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() {
		server.addUser(PHONE, PASSWORD, EMAIL);
		LoginActivity first = startApp();
		((CheckBox) first.findViewById(R.id.login_remember_cbx)).setChecked(true);
		// Because remember was checked, the login screen reached after logout must show the saved
		// password, which by then is the new one.
		HomeActivity home = login(first, PHONE, PASSWORD);
		MoreActivity more = more(home);
		row(more, 2);
		ChangePwdActivity c = waitForPage(home, ChangePwdActivity.class);
		changePwd(c, PASSWORD, "newpass2", "newpass2");
		waitForDialog("密码修改成功");
		click(c, R.id.title_left_btn);
		LoginActivity login = logout(home, waitForPage(home, MoreActivity.class));
		assertText("newpass2", login, R.id.login_phone_pwd_et);
		type(login, R.id.login_phone_num_et, PHONE);
		type(login, R.id.login_phone_pwd_et, PASSWORD);
		click(login, R.id.login_btn);
		// The old password now gets the wrong-credentials toast, and the login screen stays open.
		waitForToast("手机号码或密码错误");
		assertFalse(login.isFinishing());
		assertNotNull(login(login, PHONE, "newpass2"));
		assertEquals(PHONE, app.getUserInfo().caller);
	}

	@Test
	public void changePasswordChecksItsInputAndShowsTheRefusal() {
		HomeActivity home = loggedIn();
		row(more(home), 2);
		ChangePwdActivity c = waitForPage(home, ChangePwdActivity.class);
		// Each case holds the current password, the new one, its repeat and the expected toast,
		// and all cases run in order on the same form. A five-character password and one with an
		// underscore are both refused for format, and the last case gives a wrong current
		// password.
		String[][] cases = {
				{ "", "newpass2", "newpass2", "请输入当前密码" },
				{ PASSWORD, "", "newpass2", "请输入新密码" },
				{ PASSWORD, "newpass2", "", "请再次输入新密码" },
				{ PASSWORD, "new12", "new12", "密码格式不正确" },
				{ PASSWORD, "new_pass2", "new_pass2", "密码格式不正确" },
				{ PASSWORD, "newpass2", "newpass3", "两次输入的密码不一致" },
				{ "secret2", "newpass2", "newpass2", "输入的原密码不正确" } };
		for (String[] k : cases) {
			changePwd(c, k[0], k[1], k[2]);
			// The toast is read right after the click with no reply awaited, so each of these
			// refusals happens on the device.
			assertEquals(k[3], ShadowToast.getTextOfLatestToast());
		}
		// after a change the new password is the current one
		changePwd(c, PASSWORD, "newpass2", "newpass2");
		waitForDialog("密码修改成功");
		// Closing the success dialog keeps the next waitForDialog from passing on this one.
		clickDialog(R.id.dialog_yes_btn);
		changePwd(c, PASSWORD, "newpass3", "newpass3");
		// The original password is refused now, so the device compares against the changed one.
		assertEquals("输入的原密码不正确", ShadowToast.getTextOfLatestToast());
		changePwd(c, "newpass2", "newpass3", "newpass3");
		waitForDialog("密码修改成功");
		// a request that cannot reach the server ends its wait
		clickDialog(R.id.dialog_yes_btn);
		server.stop();
		changePwd(c, "newpass3", "newpass4", "newpass4");
		// Passes once no loading dialog shows, which needs the failed request to close it.
		waitForLoadingClosed();
	}

	@Test
	public void logoutClearsTheCachesAndWeiboKeys() {
		HomeActivity home = loggedIn();
		MoreActivity more = more(home);
		SharedPreferences weibo = app.getSharedPreferences("weibo", Context.MODE_PRIVATE);
		// The token is stored under sina0 before author() runs, and the next assertion expects
		// Oauth2 to hold it.
		weibo.edit().putString("sina0", "sina-token").commit();
		new SinaWeiBo().author(more, new Handler());
		assertEquals("sina-token", Oauth2.getInstance().getAccessToken());
		row(more, 3);
		clickDialog(R.id.dialog_no_btn);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(home.isFinishing());
		LoginActivity login = logout(home, more);
		// Logout must clear the session id, the cached goods list, every weibo preference and the
		// Oauth2 token.
		assertNull(app.getUserInfo().Tranid);
		assertNull(app.getGoodLists());
		assertTrue(weibo.getAll().isEmpty());
		assertNull(Oauth2.getInstance().getAccessToken());
		assertTrue(login.findViewById(R.id.login_btn).isShown());
	}

	@Test
	public void exitFinishesEveryActivity() {
		HomeActivity home = loggedIn();
		MoreActivity more = more(home);
		row(more, 4);
		assertEquals("确定要退出吗？", dialogMessage());
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			clickDialog(R.id.dialog_yes_btn);
			fail("the app did not exit");
		} catch (SecurityException e) {
			// The message carries status 0. fail() above throws an AssertionError, not a
			// SecurityException, so it only reports a yes button that returned without exiting.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// the group itself ends on Android through its pages' finish (finishFromChild), which Robolectric skips
		for (String tag : new String[] { "firstpage", "more" }) {
			assertTrue(tag, home.getLocalActivityManager().getActivity(tag).isFinishing());
		}
	}
}
