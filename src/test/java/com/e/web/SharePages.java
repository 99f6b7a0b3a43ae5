package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.e.web.activity.FirstPageActivity;
import com.e.web.activity.HomeActivity;
import com.e.web.activity.ShareActivity;
import com.e.web.activity.ShareEditCommentActivity;
import com.e.web.activity.ShareInfoActivity;
import com.e.web.model.Para;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Helpers for the sharing tests: the device stands at the first demo share and has a memory card.
 */
public abstract class SharePages extends JobTestBase {

	/** The media store: a picked picture's content URI gives its file (NO_FILE none); scanning a file names the camera's. */
	public static class Media extends DeviceProvider {
		static final Uri NO_FILE = Uri.parse("content://media/external/images/media/0");
		static File file;

		public Bundle call(String method, String arg, Bundle extras) {
			file = new File(arg);
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
			return b;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { uri.equals(NO_FILE) ? null : file.getPath() });
			return c;
		}
	}

	@Before
	public void device() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/** Later tests start without what the app keeps in statics. */
	@After
	public void forget() {
		ShareInfoActivity.IMAGE_NAME.clear();
		ShareEditCommentActivity.IMAGE_NAME.clear();
		app.setLon(0);
		app.setLat(0);
	}

	/** Adds n shares of category "二手转让" at a place by the logged-in user, one request at a time. */
	protected void seed(int n, String title, String addr) {
		for (int i = 0; i < n; i++) {
			Para p = new Para();
			p.type = "2";
			p.title = title + i;
			p.addr = addr;
			p.content = "{\"text\":\"" + title + "\",\"pics\":[]}";
			send("10005", p);
		}
	}

	/** Opens the sharing page from the first page's "爱心分享" row and waits for its list. */
	protected ShareActivity openShares(HomeActivity home) {
		FirstPageActivity first = waitForPage(home, FirstPageActivity.class);
		ListView rows = (ListView) ((ViewGroup) first.findViewById(R.id.home_firstpage_container_layout)).getChildAt(0);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.home_firstpage_listview_item_btn).performClick();
		final ShareActivity share = waitForPage(home, ShareActivity.class);
		waitFor("shares", new Callable<Boolean>() {
			public Boolean call() {
				return list(share).getAdapter() != null && list(share).getAdapter().getCount() > 2;
			}
		});
		return share;
	}

	protected ListView list(ShareActivity share) {
		View layout1 = ((ViewGroup) share.findViewById(R.id.share_type_list_container_layout)).getChildAt(0);
		return (ListView) ((ViewGroup) layout1.findViewById(R.id.share_type_list_container_layout)).getChildAt(0);
	}

	/** Waits until the list holds n rows besides its headers and footer. */
	protected void waitForRows(final ListView lv, final int n) {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n;
			}
		});
	}

	/** The text of view id in data row i. */
	protected String cell(ListView lv, int i, int id) {
		View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Goes back with the page's title back button. */
	protected void back(HomeActivity home) {
		press(page(home), R.id.title_left_btn);
	}

	private void touch(View v, int action, int x, long t) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + t, action, x, 10, 0));
		idle();
	}

	/** Puts a finger on a view (the category and distance fields open their lists on touch). */
	protected void touch(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 10, 0);
	}

	protected void tap(View v) {
		touch(v);
		touch(v, MotionEvent.ACTION_UP, 10, 50);
	}

	/** A quick swipe; dx < 0 goes to the next page. */
	protected void swipe(View v, int dx) {
		int x = dx < 0 ? 250 : 50;
		touch(v, MotionEvent.ACTION_DOWN, x, 0);
		touch(v, MotionEvent.ACTION_MOVE, x + dx / 3, 10);
		touch(v, MotionEvent.ACTION_UP, x + dx, 20);
	}

	/** Taps the popup list's entry with the given text; a reply it asks for is left waiting. */
	protected void choose(String text) {
		ViewGroup g = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < g.getChildCount(); i++) {
			if (((TextView) g.getChildAt(i)).getText().toString().equals(text)) {
				g.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	/** Opens the smiley window with its button and taps smiley n (1-based). */
	protected void smiley(Activity a, int button, int n) {
		press(a, button);
		GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_face_grid);
		grid.performItemClick(null, n - 1, n - 1);
	}

	/** Through the picture button: item 0 picks a picture from the gallery, item 1 takes one with the camera. */
	protected void picture(HomeActivity home, Activity page, int button, int item) throws Exception {
		int request = startPicture(home, page, button, item);
		Intent data = null;
		if (item == 0) {
			Media.file = new File(app.getFilesDir(), "picked.png");
			data = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
		}
		Media.file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", Media.file);
		result(home, page, request, Activity.RESULT_OK, data);
	}

	/** Chooses item of the picture button's list and returns the request code the picker or camera got. */
	private int startPicture(HomeActivity home, Activity page, int button, int item) {
		press(page, button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(item == 0 ? Intent.ACTION_GET_CONTENT : MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		return started.requestCode;
	}

	/** The page pauses while the picker or camera shows; ActivityThread hands a hosted page's result to its group, naming the page, before the page resumes. */
	private void result(HomeActivity home, Activity page, int request, int code, Intent data) {
		home.getLocalActivityManager().dispatchPause(false);
		ReflectionHelpers.callInstanceMethod(home, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(page, "mEmbeddedID")),
				ClassParameter.from(int.class, request), ClassParameter.from(int.class, code),
				ClassParameter.from(Intent.class, data), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		home.getLocalActivityManager().dispatchResume();
		idle();
	}

	/** Leaves the app and comes back to it. */
	private void showAgain(HomeActivity home) {
		home.getLocalActivityManager().dispatchPause(false);
		home.getLocalActivityManager().dispatchResume();
		idle();
	}

	/** Removes thumbnail i of the gallery and shows the draft again. */
	private void removeThumb(HomeActivity home, Gallery thumbs, int i) {
		thumbs.performItemClick(null, i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		showAgain(home);
	}

	/**
	 * A cancelled capture and a picked picture that has no file add no thumbnail; with a picked and a camera picture,
	 * removing the picked one keeps the camera's, and removing that too leaves none, also in the draft shown again
	 * (as on coming back to the app).
	 */
	protected void removePictures(HomeActivity home, Activity page, int button, int gallery) throws Exception {
		Gallery thumbs = (Gallery) page.findViewById(gallery);
		result(home, page, startPicture(home, page, button, 1), Activity.RESULT_CANCELED, null);
		result(home, page, startPicture(home, page, button, 0), Activity.RESULT_OK, new Intent().setData(Media.NO_FILE));
		showAgain(home);
		assertEquals(0, thumbs.getCount());
		picture(home, page, button, 0);
		picture(home, page, button, 1);
		removeThumb(home, thumbs, 0);
		assertEquals(1, thumbs.getCount());
		removeThumb(home, thumbs, 0);
		assertEquals(0, thumbs.getCount());
	}

	/** Waits, without handling it, until a reply's message waits on the main looper. */
	protected void waitForReply() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("no reply", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** A layout pass of the list, as the screen makes one when the list moves or is touched. */
	protected void layOut(ListView lv) {
		ReflectionHelpers.callInstanceMethod(lv, "layoutChildren");
	}

	/** Waits for the user's record (00006), which the share and comment pages need before they send. */
	protected void waitForPerson() {
		waitFor("user info", new Callable<Boolean>() {
			public Boolean call() {
				return app.getPerson() != null;
			}
		});
	}

	protected int checkedDot(RadioGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			if (((RadioButton) g.getChildAt(i)).isChecked()) {
				return i;
			}
		}
		return -1;
	}
}
