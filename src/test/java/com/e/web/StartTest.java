/*
 * Starts the app from its splash and login activities and checks the home screen's tabs and back
 * handling under Robolectric. Tests build activities directly or through startApp, drive them with
 * clicks, typed text and key events, and advance the main looper so timed steps and replies run
 * before asserts. Location comes from the location manager's shadow and addresses from the
 * geocoder shadow declared here, network state from the connectivity shadow. Tests that log in
 * through the login page add their user to the server first, and home() also turns down the update
 * dialog the first page opens with.
 */
package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.e.web.activity.ActivityCenterActivity;
import com.e.web.activity.FAQActivity;
import com.e.web.activity.FirstPageActivity;
import com.e.web.activity.HomeActivity;
import com.e.web.activity.LoginActivity;
import com.e.web.activity.MoreActivity;
import com.e.web.activity.ProductsActivity;
import com.e.web.activity.SplashActivity;
import com.e.web.activity.UserCenterActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher against the stand-ins: splash, log in, the home screen.
 */
public class StartTest extends JobTestBase {

	/** The device's geocoder: one address for every point. */
	@Implements(Geocoder.class)
	public static class ShadowPlace {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "北京市东城区");
			return Collections.singletonList(a);
		}
	}

	@Test
	@Config(shadows = ShadowPlace.class)
	public void splashLocatesThenOpensLoginAfterASecond() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		// The fix is set before the splash is built because the splash reads it during setup: the
		// asserts just after setup already see its latitude and longitude as strings.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("39.9087", YCApp.getLat());
		assertEquals("116.3975", YCApp.getLon());
		assertEquals("北京市东城区", app.getAddr());
		// Advancing 900 ms starts nothing and 100 ms more starts login, so the splash waits one
		// second, to within that 100 ms step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithoutNetworkOffersTheSettings() {
		// With no active network the splash shows the settings dialog instead of moving on.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("没有可用的网络,是否对网络进行设置?", dialogMessage());
		clickDialog(R.id.dialog_yes_btn);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		// Even two seconds after the yes button nothing else starts, so choosing settings replaces
		// the timed move to login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(app).getNextStartedActivity());

		// A fresh splash is needed to test the no button, which finishes it.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		clickDialog(R.id.dialog_no_btn);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void logInOpensTheFirstPageAndRemembers() {
		server.addUser(PHONE, PASSWORD, EMAIL);
		LoginActivity login = startApp();
		((CheckBox) login.findViewById(R.id.login_remember_cbx)).setChecked(true);
		// With remember ticked, logging in finishes the login page and opens the first page tab.
		HomeActivity home = login(login, PHONE, PASSWORD);
		assertTrue(page(home) instanceof FirstPageActivity);
		assertEquals(PHONE, app.getUserInfo().caller);
		assertTrue(login.isFinishing());

		// A weibo key written between logins shows which later login keeps it and which clears it.
		SharedPreferences weibo = app.getSharedPreferences("weibo", Context.MODE_PRIVATE);
		weibo.edit().putString("sina0", "token").commit();
		login = startApp();
		assertText(PHONE, login, R.id.login_phone_num_et);
		assertText(PASSWORD, login, R.id.login_phone_pwd_et);
		assertTrue(((CheckBox) login.findViewById(R.id.login_remember_cbx)).isChecked());
		((CheckBox) login.findViewById(R.id.login_remember_cbx)).setChecked(false);
		login(login, PHONE, PASSWORD);
		login = startApp();
		assertText(PHONE, login, R.id.login_phone_num_et);
		assertText("", login, R.id.login_phone_pwd_et);
		assertEquals("token", weibo.getString("sina0", ""));

		// another account drops the weibo keys kept for the last one
		server.addUser("13800000000", PASSWORD, EMAIL);
		login(login, "13800000000", PASSWORD);
		assertTrue(weibo.getAll().isEmpty());
	}

	@Test
	public void logInChecksItsFieldsAndShowsTheServersRefusal() {
		server.addUser(PHONE, PASSWORD, EMAIL);
		LoginActivity login = startApp();
		// Fields are checked in order, phone then password, each empty one giving its own toast.
		click(login, R.id.login_btn);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone_num_et, PHONE);
		click(login, R.id.login_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone_pwd_et, "wrong1");
		click(login, R.id.login_btn);
		// A wrong password is refused by the server; login stays open and no activity starts.
		waitForToast("手机号码或密码错误");
		assertFalse(login.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Back on the login page asks before exiting, and no keeps it open.
		back(login);
		assertEquals(app.getString(R.string.message_exit), dialogMessage());
		clickDialog(R.id.dialog_no_btn);
		assertFalse(login.isFinishing());

		// with the server out of reach the wait ends with the network error
		server.stop();
		type(login, R.id.login_phone_pwd_et, PASSWORD);
		click(login, R.id.login_btn);
		waitForToast("网络连接错误，请检查网络设置");
		// The loading dialog closes after the network error as well.
		waitForLoadingClosed();
	}

	/** Logs in and turns down the update the first page offers on start. */
	private HomeActivity home() {
		// Tests that press tabs use this instead of loggedIn, since the update dialog is open when
		// the first page appears.
		HomeActivity home = loggedIn();
		waitForPage(home, FirstPageActivity.class);
		waitForDialog("发现新版本V3.5，是否立即更新？");
		clickDialog(R.id.dialog_no_btn);
		return home;
	}

	@Test
	public void theFiveTabsShowTheirRootPages() {
		HomeActivity home = home();

		press(home, R.id.home_products_rbn);
		ProductsActivity products = waitForPage(home, ProductsActivity.class);
		// The products grid fills from a reply, so the test polls until it holds three items.
		waitFor("products", () -> ((GridView) products.findViewById(R.id.products_center_gridview)).getCount() == 3);

		press(home, R.id.home_users_rbn);
		UserCenterActivity user = waitForPage(home, UserCenterActivity.class);
		waitFor("person", () -> PHONE.equals(text(user, R.id.user_phone_tv)));

		press(home, R.id.home_activity_rbn);
		ActivityCenterActivity center = waitForPage(home, ActivityCenterActivity.class);
		// The activity centre list is checked at once, without a wait.
		assertTrue(((ListView) center.findViewById(R.id.activity_center_listview)).getCount() > 0);

		press(home, R.id.home_more_rbn);
		MoreActivity more = waitForPage(home, MoreActivity.class);
		assertText(app.getString(R.string.more), more, R.id.title_tv);

		press(home, R.id.home_firstpage_rbn);
		waitForPage(home, FirstPageActivity.class);
	}

	@Test
	public void backPopsAPushedPageAndOffersExitAtARoot() {
		HomeActivity home = home();
		// At a root page back asks to exit; no leaves the first page on top.
		back(home);
		assertEquals(app.getString(R.string.message_exit), dialogMessage());
		clickDialog(R.id.dialog_no_btn);
		assertTrue(page(home) instanceof FirstPageActivity);

		press(home, R.id.home_more_rbn);
		MoreActivity more = waitForPage(home, MoreActivity.class);
		// The More page's rows are the first child of its item layout; row 0 pushes the FAQ page.
		ListView rows = (ListView) ((ViewGroup) more.findViewById(R.id.more_item_layout)).getChildAt(0);
		rows.performItemClick(null, 0, 0);
		waitForPage(home, FAQActivity.class);
		back(home);
		// Back pops the pushed FAQ page and returns the same More instance.
		assertSame(more, page(home));

		// a tab chosen again starts over at its root
		rows.performItemClick(null, 0, 0);
		waitForPage(home, FAQActivity.class);
		press(home, R.id.home_products_rbn);
		press(home, R.id.home_more_rbn);
		// The same More instance is on top, not the FAQ page pushed before the tab switch.
		assertSame(more, page(home));
		back(home);
		// More is a root again, so back offers exit instead of popping a page.
		assertEquals(app.getString(R.string.message_exit), dialogMessage());
		clickDialog(R.id.dialog_no_btn);
		assertFalse(home.isFinishing());
		assertSame(more, page(home));
	}

	/**
	 * Sends a full key press, down then up, and idles the looper so the dialog or page change it
	 * causes is in place before the caller asserts.
	 */
	private void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
