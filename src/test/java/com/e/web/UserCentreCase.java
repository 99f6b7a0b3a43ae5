package com.e.web;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.e.web.activity.HomeActivity;
import com.e.web.activity.UserCenterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers for the user centre's tests: its tab, menu rows, lists, dialogs and started activities.
 */
public abstract class UserCentreCase extends JobTestBase {

	/** The device's contacts (one contact, id 7) and its media scanner. */
	public static class Device extends DeviceProvider {
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			MatrixCursor c;
			if (uri.getPath().startsWith("/contacts")) {
				c = new MatrixCursor(new String[] { "_id" });
				c.addRow(new Object[] { "7" });
			} else {
				c = new MatrixCursor(new String[] { "contact_id", "data1" });
				if ("contact_id = 7".equals(sel)) {
					c.addRow(new Object[] { "7", "13700002222" });
				}
			}
			return c;
		}

		/** MediaStore.scanFile: the file keeps its own URI. */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
	}

	/** Opens the user centre tab and waits for the profile from 00006. */
	protected UserCenterActivity userCentre(HomeActivity home) {
		press(home, R.id.home_users_rbn);
		final UserCenterActivity uc = waitForPage(home, UserCenterActivity.class);
		waitFor("profile", new Callable<Boolean>() {
			public Boolean call() {
				return PHONE.equals(text(uc, R.id.user_phone_tv));
			}
		});
		return uc;
	}

	/** Taps the user centre's menu row with that title and waits for the page it opens to load. */
	protected <T extends Activity> T open(HomeActivity home, String title, Class<T> c) {
		ListView lv = (ListView) waitForPage(home, UserCenterActivity.class).findViewById(R.id.user_info_listview);
		int i = rows(lv).indexOf(title + "|>");
		assertTrue("row " + title, i >= 0);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		T page = waitForPage(home, c);
		settle();
		return page;
	}

	/** Waits until no dialog shows (the page's loading dialog is gone). */
	protected void settle() {
		waitFor("reply", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing();
			}
		});
	}

	/** The texts of a list's data rows, each row's text views joined by "|". */
	protected static List<String> rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> rows = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(a.getView(i, null, lv), sb);
			rows.add(sb.toString());
		}
		return rows;
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** The next activity started for a result with that action (pickers, camera, crop). */
	protected IntentForResult startedForResult(HomeActivity home, String action) {
		IntentForResult r;
		do {
			r = shadowOf(home).getNextStartedActivityForResult();
			assertNotNull("started " + action, r);
		} while (!action.equals(r.intent.getAction()));
		return r;
	}

	/** The next activity started with that action. */
	protected Intent started(String action) {
		Intent i;
		do {
			i = shadowOf(app).getNextStartedActivity();
			assertNotNull("started " + action, i);
		} while (!action.equals(i.getAction()));
		return i;
	}

	/** The bitmap an image view shows, or null. */
	protected static Bitmap shown(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}
}
