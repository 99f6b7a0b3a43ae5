/*
 * Drives the register and find-password screens under Robolectric, reaching them from the login
 * screen's buttons through JobTestBase helpers. The server object records the SMS codes and
 * passwords it sends. The register tests check the verify button's 60-second lockout, the local
 * form checks (each answered at once by a toast with no screen started) and the server's refusal
 * of a wrong code. The find-password tests check the same kind of local checks, then the dialog
 * shown on success, and finally log in with the password the server issued.
 */
package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.e.web.activity.FindPwdActivity;
import com.e.web.activity.FirstPageActivity;
import com.e.web.activity.HomeActivity;
import com.e.web.activity.LoginActivity;
import com.e.web.activity.RegisterActivity;
import com.soldanix.view.ExitDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Register and find password, reached from the login screen, against the backend stand-in.
 */
public class AccountTest extends JobTestBase {

	/**
	 * Each open helper starts a fresh login screen and returns the screen its button started.
	 */
	private RegisterActivity openRegister() {
		LoginActivity login = startApp();
		click(login, R.id.login_user_register_btn);
		return startedScreen(RegisterActivity.class);
	}

	private FindPwdActivity openFindPwd() {
		LoginActivity login = startApp();
		click(login, R.id.login_findpwd_btn);
		return startedScreen(FindPwdActivity.class);
	}

	/** Fills the register form and taps register; returns the toast it shows at once. */
	private String register(RegisterActivity reg, String phone, String code, String pwd, String email) {
		// Reset so the returned text comes from this submission and not an earlier toast.
		ShadowToast.reset();
		type(reg, R.id.register_phone_num_et, phone);
		type(reg, R.id.register_vetify_et, code);
		type(reg, R.id.register_pwd_et, pwd);
		type(reg, R.id.register_email_et, email);
		click(reg, R.id.register_btn);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerWithTheSmsCodeOpensHome() {
		RegisterActivity reg = openRegister();
		// the referral is earned by the recommend code (TJ…), not a phone number
		EditText recommend = (EditText) reg.findViewById(R.id.register_recommend_num_et);
		assertEquals("推荐码(选填)", recommend.getHint().toString());
		// Masking with TYPE_MASK_CLASS compares only the input class, so extra flags are allowed
		// but a number or phone class would fail.
		assertEquals(InputType.TYPE_CLASS_TEXT, recommend.getInputType() & InputType.TYPE_MASK_CLASS);
		type(reg, R.id.register_phone_num_et, PHONE);
		click(reg, R.id.register_verify);
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		// The button is disabled right after sending, so no second code can be requested during
		// the countdown.
		assertFalse(reg.findViewById(R.id.register_verify).isClickable());
		// Polls until the server has recorded a code for this phone before checking the countdown.
		waitFor("code", () -> server.lastCode(PHONE) != null);
		assertText("60", reg, R.id.register_verify);
		// 61 seconds of main-looper time covers the 60-second countdown with one to spare;
		// afterwards the label and clickability are restored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertText("获取验证码", reg, R.id.register_verify);
		assertTrue(reg.findViewById(R.id.register_verify).isClickable());

		// Uses the code the server recorded, so registration is accepted.
		register(reg, PHONE, server.lastCode(PHONE), PASSWORD, EMAIL);
		HomeActivity home = startedScreen(HomeActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(page(home) instanceof FirstPageActivity);
		assertEquals(PHONE, app.getUserInfo().caller);
		assertTrue(reg.isFinishing());

		// A fresh login screen must show the registered phone and password, so registration saved
		// them.
		LoginActivity login = startApp();
		assertText(PHONE, login, R.id.login_phone_num_et);
		assertText(PASSWORD, login, R.id.login_phone_pwd_et);
	}

	@Test
	public void registerChecksItsFormAndShowsTheServersRefusal() {
		RegisterActivity reg = openRegister();
		type(reg, R.id.register_phone_num_et, "12345");
		click(reg, R.id.register_verify);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.findViewById(R.id.register_verify).isClickable());

		assertEquals("请输入手机号码", register(reg, "", "123456", PASSWORD, EMAIL));
		assertEquals("请输入短信验证码", register(reg, PHONE, "", PASSWORD, EMAIL));
		assertEquals("请输入密码", register(reg, PHONE, "123456", "", EMAIL));
		assertEquals("请输入邮箱地址", register(reg, PHONE, "123456", PASSWORD, ""));
		// This number has 11 digits but starts with 2, showing the phone check tests more than
		// length.
		assertEquals("请输入正确的手机号码", register(reg, "23912345678", "123456", PASSWORD, EMAIL));
		// abc12 is five characters and abc_123 contains an underscore; both must fail the password
		// format.
		assertEquals("密码格式不正确", register(reg, PHONE, "123456", "abc12", EMAIL));
		assertEquals("密码格式不正确", register(reg, PHONE, "123456", "abc_123", EMAIL));
		assertEquals("请输入正确的邮箱地址", register(reg, PHONE, "123456", PASSWORD, "user@"));
		// None of the rejected forms may start another screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		// No code was requested in this test, so the server refuses 000000; the screen stays open
		// and nothing is started.
		register(reg, PHONE, "000000", PASSWORD, EMAIL);
		waitForToast("验证码错误");
		assertFalse(reg.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void findPasswordSendsANewOne() {
		// Registers the user first, so the phone and email below match a known account.
		server.addUser(PHONE, PASSWORD, EMAIL);
		FindPwdActivity find = openFindPwd();
		type(find, R.id.login_find_phone_num_et, PHONE);
		type(find, R.id.login_find_email_et, EMAIL);
		click(find, R.id.login_find_btn);
		// Success is reported by an ExitDialog rather than a toast, so the test waits for that
		// dialog and its message.
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof ExitDialog && "新密码已下发至您手机".equals(dialogMessage()));

		// Logging in with the password the server just issued must succeed.
		assertNotNull(login(startApp(), PHONE, server.lastPassword(PHONE)));
	}

	@Test
	public void findPasswordChecksItsFormAndShowsTheServersRefusal() {
		server.addUser(PHONE, PASSWORD, EMAIL);
		FindPwdActivity find = openFindPwd();
		// Each row is phone, email and expected toast; 1391234567 has only ten digits.
		String[][] cases = { { "", EMAIL, "请输入手机号码" }, { PHONE, "", "请输入邮箱地址" },
				{ "1391234567", EMAIL, "请输入正确的手机号码" }, { PHONE, "user.example.com", "请输入正确的邮箱地址" } };
		for (String[] c : cases) {
			type(find, R.id.login_find_phone_num_et, c[0]);
			type(find, R.id.login_find_email_et, c[1]);
			click(find, R.id.login_find_btn);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		type(find, R.id.login_find_phone_num_et, PHONE);
		// Well formed but not the registered email, so only the server can reject it, and no new
		// password is issued.
		type(find, R.id.login_find_email_et, "other@example.com");
		click(find, R.id.login_find_btn);
		waitForToast("手机号码与邮箱不匹配");
		assertNull(server.lastPassword(PHONE));
	}
}
