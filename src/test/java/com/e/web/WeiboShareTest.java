/*
 * Drives sharing a privilege to Sina or Tencent weibo against a local weibo server. Each test logs
 * in, opens the activity centre's first privilege, picks a platform in its share dialog, answers
 * any authorization screen the share page started, and posts. authorize() both proves an
 * authorization was asked for and passes its result back to the page. A false return therefore
 * means a key saved earlier was reused. The server's recorded posts let the tests check the text,
 * the platform, and that a reused key is the same.
 */
package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListView;

import com.e.web.activity.ActivityCenterActivity;
import com.e.web.activity.LoginActivity;
import com.e.web.activity.MoreActivity;
import com.e.web.activity.PrivilegeActivity;
import com.e.web.activity.SendWeiboActicity;
import com.e.web.weibo.ConfigUtil;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import weibo.stub.AuthorizeActivity;
import weibo.stub.WeiboServer;

/**
 * Sharing a privilege to weibo through the platforms' stand-in.
 */
public class WeiboShareTest extends CentreTestBase {
	private static final String DESC = "活动期间通过客户端开通QQ会员，一律八折，每个号码限参与一次。";
	private WeiboServer weibo;

	@Before
	public void startWeibo() throws IOException {
		// Port 0 takes any free port; both platforms point at this one server, which records which
		// platform each post went to.
		weibo = WeiboServer.start(0);
		ConfigUtil.getInstance().setServer("sina", weibo.url());
		ConfigUtil.getInstance().setServer("qq", weibo.url());
	}

	@After
	public void stopWeibo() {
		weibo.stop();
	}

	/** Logged in, opens the first privilege of the activity centre. */
	private void privilege() {
		// settle lets the dialog that follows login appear before it is dismissed with "no".
		settle();
		clickDialog(R.id.dialog_no_btn);
		firstOffer(tab(R.id.home_activity_rbn, ActivityCenterActivity.class));
		settle();
	}

	/** Picks a platform (0 sina, 1 qq) in the privilege's share dialog. */
	private SendWeiboActicity share(int platform) {
		click(waitForPage(home, PrivilegeActivity.class), R.id.privilege_send_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(platform);
		// Runs the main looper so the share page started by the dialog exists before waitForPage
		// looks for it.
		idle();
		return waitForPage(home, SendWeiboActicity.class);
	}

	/** Lets the authorization screen the page started answer; false when it started none. */
	private boolean authorize(SendWeiboActicity page) throws Exception {
		IntentForResult r;
		do {
			r = shadowOf(home).getNextStartedActivityForResult();
		} while (r != null && !r.intent.getComponent().getClassName().equals(AuthorizeActivity.class.getName()));
		if (r == null) {
			return false;
		}
		final SharedPreferences keys = app.getSharedPreferences("weibo", Context.MODE_PRIVATE);
		// Counted before the authorization, so the wait below sees a newly written key rather than
		// one left by an earlier platform.
		final int kept = keys.getAll().size();
		final AuthorizeActivity a = Robolectric.buildActivity(AuthorizeActivity.class, r.intent).setup().get();
		// The authorization screen finishes itself once answered; its result code and intent are
		// then handed to the page, as onActivityResult would be.
		waitFor("authorization", a::isFinishing);
		result(page, r.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		waitFor("key kept", () -> keys.getAll().size() > kept);
		return true;
	}

	/** Posts the text and returns the message shown. */
	private String post(SendWeiboActicity page, String text) {
		type(page, R.id.weibo_content_ev, text);
		click(page, R.id.title_right_btn);
		String msg = waitForDialog();
		clickDialog(R.id.dialog_yes_btn);
		return msg;
	}

	@Test
	public void eachPlatformAuthorizesOnceAndPostsTheEditedText() throws Exception {
		home = loggedIn();
		privilege();
		SendWeiboActicity page = share(0);
		assertText("新浪微博", page, R.id.title_tv);
		assertText(DESC, page, R.id.weibo_content_ev);
		assertTrue(authorize(page));
		assertEquals("分享信息成功", post(page, "会员八折，快来"));
		page = share(0);
		// The second Sina share starts no authorization, and the server receives the same key for
		// both posts.
		assertFalse(authorize(page));
		assertEquals("分享信息成功", post(page, "再说一次"));
		page = share(1);
		assertText("腾讯微博", page, R.id.title_tv);
		assertTrue(authorize(page));
		assertEquals("分享信息成功", post(page, DESC));

		List<WeiboServer.Post> posts = weibo.posts();
		assertEquals(3, posts.size());
		assertEquals("会员八折，快来", posts.get(0).text);
		assertEquals(posts.get(0).key, posts.get(1).key);
		assertEquals("qq", posts.get(2).platform);
		assertEquals(DESC, posts.get(2).text);
	}

	@Test
	public void emptyTextAndRefusedPost() throws Exception {
		home = loggedIn();
		privilege();
		SendWeiboActicity page = share(1);
		assertTrue(authorize(page));
		type(page, R.id.weibo_content_ev, "");
		click(page, R.id.title_right_btn);
		assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
		// A refused post reports failure and stores nothing, yet the Tencent key is kept, so the
		// next share skips authorization.
		weibo.setRefuse(true);
		assertEquals("分享失败", post(page, DESC));
		assertFalse(authorize(share(1)));
		assertTrue(weibo.posts().isEmpty());
	}

	@Test
	public void anotherNumberAndLoggingOutForgetTheKeys() throws Exception {
		home = loggedIn();
		privilege();
		assertTrue(authorize(share(0)));
		server.addUser("13687654321", PASSWORD, EMAIL);
		// A different number must authorize again, so saved keys belong to the logged-in number.
		home = login(startApp(), "13687654321", PASSWORD);
		privilege();
		assertTrue(authorize(share(0)));

		MoreActivity more = tab(R.id.home_more_rbn, MoreActivity.class);
		// Row 3 of the more tab's first list logs out; after confirming, the login screen starts,
		// and the next Sina share must authorize again.
		tapRow((ListView) ((ViewGroup) more.findViewById(R.id.more_item_layout)).getChildAt(0), 3);
		clickDialog(R.id.dialog_yes_btn);
		home = login(startedScreen(LoginActivity.class), "13687654321", PASSWORD);
		privilege();
		assertTrue(authorize(share(0)));
	}
}
