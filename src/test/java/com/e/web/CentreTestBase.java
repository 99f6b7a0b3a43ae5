package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.e.web.activity.ActivityCenterActivity;
import com.e.web.activity.HomeActivity;
import com.e.web.activity.PrivilegeActivity;
import com.e.web.cache.AsyncHttpClient;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;


/**
 * Helpers for the tests of the first page and the activity centre: replies, tabs, list rows, started screens.
 */
public abstract class CentreTestBase extends JobTestBase {
	protected HomeActivity home;

	/** Logs in and waits until the first page has handled its version check. */
	protected HomeActivity home() {
		home = loggedIn();
		settle();
		return home;
	}

	/** Logs in, declines the update and opens the activity centre. */
	protected ActivityCenterActivity centre() {
		home();
		clickDialog(R.id.dialog_no_btn);
		return tab(R.id.home_activity_rbn, ActivityCenterActivity.class);
	}

	/** Opens the centre's task row at pos and returns its page, its reply handled. */
	protected <T extends Activity> T task(int pos, Class<T> c) {
		tapIn(list(centre(), R.id.activity_center_listview), pos, R.id.home_firstpage_listview_item_btn);
		T page = waitForPage(home, c);
		settle();
		return page;
	}

	/** Opens the first offer of the centre's privileges sub-tab. */
	protected PrivilegeActivity firstOffer(ActivityCenterActivity ac) {
		press(ac, R.id.activity_center_privileges_rbn);
		settle();
		tapIn(list(ac, R.id.activity_center_listview), 0, R.id.home_firstpage_listview_item_btn);
		return waitForPage(home, PrivilegeActivity.class);
	}

	/** Waits until the request on its way has been answered and handled. */
	protected void settle() {
		waitFor("reply", () -> {
			Field f = AsyncHttpClient.class.getDeclaredField("thread");
			f.setAccessible(true);
			Thread t = (Thread) f.get(AsyncHttpClient.getInstance());
			return t == null || !t.isAlive();
		});
		idle();
	}

	/** Opens a bottom tab and returns its page. */
	protected <T extends Activity> T tab(int id, Class<T> c) {
		press(home, id);
		return waitForPage(home, c);
	}

	protected void back() {
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
	}

	protected ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The row at a list position (header rows count). */
	protected View row(ListView lv, int pos) {
		shadowOf(lv).populateItems();
		return lv.getChildAt(pos);
	}

	protected String rowText(ListView lv, int pos, int id) {
		return ((TextView) row(lv, pos).findViewById(id)).getText().toString();
	}

	/** Taps a list row. */
	protected void tapRow(ListView lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, pos);
		idle();
	}

	/** Taps a view inside a list row. */
	protected void tapIn(ListView lv, int pos, int id) {
		row(lv, pos).findViewById(id).performClick();
		idle();
	}

	/** Waits until an image view shows a picture. */
	protected void waitForImage(final ImageView v) {
		waitFor("image", () -> v.getDrawable() != null);
	}

	/** Waits for the next screen the app starts. */
	protected Intent started() {
		final Intent[] i = new Intent[1];
		waitFor("a started screen", () -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Waits for the installer and returns the package it opens. */
	protected String installed() throws Exception {
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		return new String(Files.readAllBytes(new File(i.getData().getPath()).toPath()), "UTF-8");
	}

	/** Hands a result back to a page, as Android does when the screen it started ends. */
	protected void result(Activity page, int requestCode, int resultCode, Intent data) throws Exception {
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(page, requestCode, resultCode, data);
		idle();
	}
}
