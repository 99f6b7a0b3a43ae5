package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.e.web.activity.AppDownloadActivity;
import com.e.web.activity.FirstPageActivity;
import com.e.web.activity.NewTaskActivity;
import com.e.web.activity.PrivilegeActivity;
import com.e.web.activity.ShareActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first page: version check and update, banners, new-activity rows, hot privileges.
 */
public class FirstPageTest extends CentreTestBase {

	@Test
	public void newerVersionDownloadsThePackageAndOpensTheInstaller() throws Exception {
		home();
		assertEquals("发现新版本V3.5，是否立即更新？", dialogMessage());
		clickDialog(R.id.dialog_yes_btn);
		assertEquals("package update_V3.5.apk", installed());
	}

	@Test
	public void currentVersionShowsNothing() throws Exception {
		data().getAsJsonObject("version").addProperty("latest", "3.4");
		home();
		Dialog d = ShadowDialog.getLatestDialog();
		// Passes whether no dialog was ever built or one was built and is hidden.
		assertTrue(d == null || !d.isShowing());
	}

	@Test
	public void bannerRowsAndHotListOpenTheirPages() throws Exception {
		home();
		clickDialog(R.id.dialog_no_btn);
		FirstPageActivity fp = page(home);
		ViewGroup banner = (ViewGroup) fp.findViewById(R.id.banner_layout);
		for (int b = 0; b < banner.getChildCount(); b++) {
			waitForImage((ImageView) banner.getChildAt(b));
		}
		assertEquals("cache files left open", 0, openCacheFiles());
		// Advances the main looper's clock by five seconds, by which time the banner's timed
		// switch must have moved the indicator to its second button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(((RadioButton) ((ViewGroup) fp.findViewById(R.id.banner_radiogroup)).getChildAt(1)).isChecked());
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap on the banner, which must open
		// the privilege page.
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		idle();
		PrivilegeActivity pr = waitForPage(home, PrivilegeActivity.class);
		settle();
		assertText("黄钻送礼包", pr, R.id.privilege_title_tv);
		waitForImage((ImageView) pr.findViewById(R.id.privilege_imageview));
		back();

		ListView rows = (ListView) ((ViewGroup) fp.findViewById(R.id.home_firstpage_container_layout)).getChildAt(0);
		int i = 0;
		// Rows 0, 1 and 2 of the first list must open these pages in this order, and back()
		// returns to the first page before the next row.
		for (Class<? extends Activity> c : Arrays.asList(NewTaskActivity.class, ShareActivity.class, AppDownloadActivity.class)) {
			tapIn(rows, i++, R.id.home_firstpage_listview_item_btn);
			waitForPage(home, c);
			settle();
			back();
		}

		press(fp, R.id.home_hot_privileges_rbn);
		ListView hot = (ListView) ((ViewGroup) fp.findViewById(R.id.home_firstpage_container_layout)).getChildAt(0);
		assertEquals("会员八折", rowText(hot, 0, R.id.home_firstpage_listview_item_btn));
		tapIn(hot, 0, R.id.home_firstpage_listview_item_btn);
		assertText("QQ会员八折", waitForPage(home, PrivilegeActivity.class), R.id.privilege_title_tv);
		back();
		tapIn(hot, 1, R.id.home_firstpage_listview_item_btn);
		assertText("黄钻送礼包", waitForPage(home, PrivilegeActivity.class), R.id.privilege_title_tv);
	}

	/** The process's open files inside the image cache. */
	private int openCacheFiles() throws Exception {
		String images = new File(app.getCacheDir(), "images").getCanonicalPath();
		int n = 0;
		// Each entry of /proc/self/fd is a symbolic link to what that descriptor has open, which
		// ties this count to Linux. The target is compared with the canonical cache path.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				n += Files.readSymbolicLink(fd.toPath()).toString().startsWith(images) ? 1 : 0;
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return n;
	}
}
