/*
 * Tests the user centre tab: profile display, avatar upload by album or camera, personal info
 * edits, ranking and friend recommendation. Avatar flows take two activity-result round trips: the
 * upload page starts a pick or capture intent, the test answers it with receiveResult, and the
 * page then starts a crop that crop() answers with a one-colour bitmap. Saved values are read back
 * from the user centre after the confirmation dialog is dismissed, polling where the centre
 * reloads them. The points addPoints gives a user decide the rank, grade icon and ranking rows
 * shown.
 */
package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.e.web.activity.FreeAccountActivity;
import com.e.web.activity.GiftListActivity;
import com.e.web.activity.HomeActivity;
import com.e.web.activity.IntroductionsActivity;
import com.e.web.activity.ProductSerActivity;
import com.e.web.activity.RankingActivity;
import com.e.web.activity.RechargeActivity;
import com.e.web.activity.RecomendActivity;
import com.e.web.activity.UploadActivity;
import com.e.web.activity.UserCenterActivity;
import com.e.web.activity.UserInfoActivity;
import com.e.web.cache.AsyncHttpClient;
import com.e.web.model.Para;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The user centre tab: profile, avatar, personal info, ranking and recommending a friend.
 */
public class UserCenterTest extends UserCentreCase {

	/** Hands a cropped 320x320 picture of that colour back to the upload page. */
	private Bitmap crop(HomeActivity home, UploadActivity up, Uri expected, int colour) {
		// startedForResult finds the crop intent the page started; its data must be the uri picked
		// or captured, checked before answering.
		IntentForResult crop = startedForResult(home, "com.android.camera.action.CROP");
		assertEquals(expected, crop.intent.getData());
		// One colour over 320x320 lets later checks recognise the picture by its width and by a
		// pixel's colour.
		Bitmap bm = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		bm.eraseColor(colour);
		// The bitmap goes back in the "data" extra; idle lets the page handle the result before
		// the caller checks it.
		shadowOf(up).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bm));
		idle();
		return bm;
	}

	/** Picks a picture from the album for the avatar and crops it. */
	private Bitmap pickAndCrop(HomeActivity home, UploadActivity up) {
		click(up, R.id.head_view);
		// Item 0 of the avatar dialog picks from the album; the camera test uses item 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = startedForResult(home, Intent.ACTION_GET_CONTENT);
		assertEquals("image/*", pick.intent.getType());
		// Answering the pick with this content uri makes the page start the crop, which must carry
		// the same uri.
		Uri picture = Uri.parse("content://media/external/images/media/5");
		shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		return crop(home, up, picture, 0xff20a040);
	}

	@Test
	public void userCentreShowsTheProfileAndEachRowOpensItsPage() {
		server.addUser(PHONE, PASSWORD, EMAIL);
		// 150 points show rank 1 and the second of the three grade icons, with the other two
		// hidden.
		server.addPoints(PHONE, 150, 0);
		HomeActivity home = login(startApp(), PHONE, PASSWORD);
		final UserCenterActivity uc = userCentre(home);
		assertText("1", uc, R.id.user_rank_tv);
		assertEquals(View.GONE, uc.findViewById(R.id.user_info_grade1_iv).getVisibility());
		assertEquals(View.VISIBLE, uc.findViewById(R.id.user_info_grade2_iv).getVisibility());
		assertEquals(View.GONE, uc.findViewById(R.id.user_info_grade3_iv).getVisibility());
		waitFor("avatar", new Callable<Boolean>() {
			public Boolean call() {
				return shown((ImageView) uc.findViewById(R.id.user_info_head_iv)) != null;
			}
		});
		// Titles and page classes pair by index; each row opens its page, whose left title button
		// returns to the centre before the next row is opened.
		String[] titles = { "个人信息", "活跃度排名", "好友推荐", "充值记录", "当前订购服务", "礼包列表", "赠币账户" };
		Class<?>[] pages = { UserInfoActivity.class, RankingActivity.class, RecomendActivity.class, RechargeActivity.class,
				ProductSerActivity.class, GiftListActivity.class, FreeAccountActivity.class };
		for (int i = 0; i < titles.length; i++) {
			click(open(home, titles[i], pages[i].asSubclass(Activity.class)), R.id.title_left_btn);
		}
		waitForPage(home, UserCenterActivity.class);
	}

	@Test
	public void uploadedAvatarShowsInTheUserCentre() {
		HomeActivity home = loggedIn();
		click(userCentre(home), R.id.user_info_head_iv);
		UploadActivity up = waitForPage(home, UploadActivity.class);
		click(up, R.id.upload_btn);
		// Upload with no picture chosen only shows a toast.
		assertEquals("请选择图片!", ShadowToast.getTextOfLatestToast());

		Bitmap bm = pickAndCrop(home, up);
		// The cropped bitmap is shown as the upload page's head view.
		assertEquals(bm, shown((ImageView) up.findViewById(R.id.head_view)));
		click(up, R.id.upload_btn);
		assertEquals("头像上传成功", waitForDialog());
		clickDialog(R.id.dialog_yes_btn);

		final ImageView head = (ImageView) waitForPage(home, UserCenterActivity.class).findViewById(R.id.user_info_head_iv);
		waitFor("new avatar", new Callable<Boolean>() {
			public Boolean call() {
				// The centre reloads the avatar asynchronously; width 320 tells the uploaded
				// picture from the one shown before.
				return shown(head) != null && shown(head).getWidth() == 320;
			}
		});
		// Masking with 0xf0f0f0 compares only the top four bits of each channel, so a slightly
		// altered pixel still passes; 0x20a040 survives the mask unchanged.
		assertEquals(0x20a040, shown(head).getPixel(160, 160) & 0xf0f0f0);

		// the picture chosen stays; an upload that cannot reach the server ends its wait
		click(waitForPage(home, UserCenterActivity.class), R.id.user_info_head_iv);
		server.stop();
		click(waitForPage(home, UploadActivity.class), R.id.upload_btn);
		waitForLoadingClosed();
	}

	@Test
	public void userCentreEndsItsWaitWhenTheProfileFails() throws Exception {
		HomeActivity home = loggedIn();
		// a reply that yields no person is asked for once more, then the user is told
		breakBackend();
		press(home, R.id.home_users_rbn);
		waitForToast("获取数据错误");
		waitForLoadingClosed();

		// with no profile loaded the avatar still uploads
		AsyncHttpClient.getInstance().setServerUrl(server.url());
		click(waitForPage(home, UserCenterActivity.class), R.id.user_info_head_iv);
		UploadActivity up = waitForPage(home, UploadActivity.class);
		pickAndCrop(home, up);
		click(up, R.id.upload_btn);
		assertEquals("头像上传成功", waitForDialog());

		// back at the centre, a profile request that cannot reach the server ends its wait
		server.stop();
		clickDialog(R.id.dialog_yes_btn);
		waitForPage(home, UserCenterActivity.class);
		waitForLoadingClosed();
	}

	@Test
	public void cameraCaptureIsCroppedAndUploaded() throws Exception {
		// Device serves the media store and storage reports mounted before the camera option is
		// chosen.
		Robolectric.setupContentProvider(Device.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = loggedIn();
		click(userCentre(home), R.id.user_info_head_iv);
		UploadActivity up = waitForPage(home, UploadActivity.class);
		click(up, R.id.head_view);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult capture = startedForResult(home, MediaStore.ACTION_IMAGE_CAPTURE);
		// The capture intent carries its output uri; the test writes a 640x480 JPEG to that path
		// as a camera would and answers with null data, since the picture is in the file.
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(out.getPath().endsWith("/DCIM/Camera/" + UploadActivity.IMAGE_FILE_NAME));
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		FileOutputStream f = new FileOutputStream(out.getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
		f.close();
		shadowOf(up).receiveResult(capture.intent, Activity.RESULT_OK, null);
		// The crop must be asked for the same uri the capture wrote.
		crop(home, up, out, 0xff2040a0);
		click(up, R.id.upload_btn);
		assertEquals("头像上传成功", waitForDialog());
		clickDialog(R.id.dialog_yes_btn);
		waitForPage(home, UserCenterActivity.class);
		assertEquals(null, UploadActivity.IMAGE_FILE_NAME);
	}

	@Test
	public void personalInfoEditShowsInTheUserCentre() {
		HomeActivity home = loggedIn();
		userCentre(home);
		UserInfoActivity ui = open(home, "个人信息", UserInfoActivity.class);
		// The form opens with the email the user was registered with.
		assertText(EMAIL, ui, R.id.user_info_email_et);
		type(ui, R.id.user_info_id_et, "小明");
		type(ui, R.id.user_info_email_et, "xm@example.com");
		type(ui, R.id.user_info_qq_et, "12345678");
		type(ui, R.id.user_info_weibo_et, "xiaoming");
		click(ui, R.id.user_info_submit_btn);
		assertEquals("信息修改成功", waitForDialog());
		clickDialog(R.id.dialog_yes_btn);

		final UserCenterActivity uc = waitForPage(home, UserCenterActivity.class);
		// The centre shows the new name after the save, so it is polled; the QQ number is then
		// checked directly.
		waitFor("new name", new Callable<Boolean>() {
			public Boolean call() {
				return "小明".equals(text(uc, R.id.user_info_name_tv));
			}
		});
		assertText("12345678", uc, R.id.user_qq_tv);
		// A newly opened form shows the saved email and weibo name.
		ui = open(home, "个人信息", UserInfoActivity.class);
		assertText("xm@example.com", ui, R.id.user_info_email_et);
		assertText("xiaoming", ui, R.id.user_info_weibo_et);
	}

	@Test
	public void personalInfoChecksTheEmailAndShowsARefusal() {
		HomeActivity home = loggedIn();
		userCentre(home);
		UserInfoActivity ui = open(home, "个人信息", UserInfoActivity.class);
		// A one-space email gets the hint toast, and an address like xm@example gets the format
		// toast.
		type(ui, R.id.user_info_email_et, " ");
		click(ui, R.id.user_info_submit_btn);
		assertEquals(ui.getString(R.string.login_email_hint), ShadowToast.getTextOfLatestToast());
		type(ui, R.id.user_info_email_et, "xm@example");
		click(ui, R.id.user_info_submit_btn);
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());

		// Logging in elsewhere ends this session: the stand-in refuses and the page shows why.
		send("00001", new Para(PHONE, PASSWORD, null, null, null));
		type(ui, R.id.user_info_email_et, "xm@example.com");
		click(ui, R.id.user_info_submit_btn);
		// The refusal shows as a toast and the form stays on top.
		waitForToast("登录已失效，请重新登录");
		waitForPage(home, UserInfoActivity.class);
	}

	@Test
	public void rankingSwitchesBetweenWeekAndQuarter() {
		server.addUser(PHONE, PASSWORD, EMAIL);
		server.addPoints(PHONE, 200, 30);
		HomeActivity home = login(startApp(), PHONE, PASSWORD);
		userCentre(home);
		RankingActivity rk = open(home, "活跃度排名", RankingActivity.class);
		ListView lv = (ListView) rk.findViewById(R.id.ranking_list1);
		List<String> week = rows(lv);
		// rows gives the header first, then one line per list row with its cells joined by "|".
		assertEquals("排名|用户|积分|时间", week.get(0));
		assertTrue(week.get(1), week.get(1).startsWith("1|138****8000|120|"));
		assertTrue(week.get(2), week.get(2).startsWith("2|139****5678|0|"));
		assertTrue(week.get(3), week.get(3).startsWith("2|139****5678|0|"));
		RadioGroup group = (RadioGroup) rk.findViewById(R.id.ranking_radiogroup);
		((RadioButton) group.getChildAt(1)).performClick();
		List<String> quarter = rows(lv);
		assertTrue(quarter.get(1), quarter.get(1).startsWith("1|139****5678|200|"));
		assertTrue(quarter.get(2), quarter.get(2).startsWith("2|138****8000|120|"));
		assertTrue(quarter.get(3), quarter.get(3).startsWith("1|139****5678|200|"));
		((RadioButton) group.getChildAt(0)).performClick();
		assertEquals(week, rows(lv));

		click(rk, R.id.ranking_summary_btn);
		waitForPage(home, IntroductionsActivity.class);
	}

	@Test
	public void recommendToAPickedContactOpensTheSmsComposer() {
		// Device serves contacts, so the picked contact uri resolves to a phone number.
		Robolectric.setupContentProvider(Device.class, "com.android.contacts");
		HomeActivity home = loggedIn();
		userCentre(home);
		RecomendActivity rc = open(home, "好友推荐", RecomendActivity.class);
		String refSms = app.getUserInfo().refSms;
		// The referral text from the user info fills the content box.
		assertTrue(refSms, refSms.contains("TJ"));
		assertText(refSms, rc, R.id.friend_recommend_content_et);
		click(rc, R.id.linkman_btn);
		IntentForResult pick = startedForResult(home, Intent.ACTION_PICK);
		shadowOf(rc).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertText("13700002222", rc, R.id.friend_recommend_phone_et);
		click(rc, R.id.recommend_submit_btn);
		// Submitting starts ACTION_SENDTO to the number with the text as sms_body.
		Intent sms = started(Intent.ACTION_SENDTO);
		assertEquals(Uri.parse("smsto:13700002222"), sms.getData());
		assertEquals(refSms, sms.getStringExtra("sms_body"));
	}

	@Test
	public void recommendChecksTheNumberAndText() {
		HomeActivity home = loggedIn();
		userCentre(home);
		RecomendActivity rc = open(home, "好友推荐", RecomendActivity.class);
		// A ten-digit number is refused, and with a valid number a one-space text gets its own
		// toast.
		type(rc, R.id.friend_recommend_phone_et, "1370000222");
		click(rc, R.id.recommend_submit_btn);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(rc, R.id.friend_recommend_phone_et, "13700003333");
		type(rc, R.id.friend_recommend_content_et, " ");
		click(rc, R.id.recommend_submit_btn);
		assertEquals("请输入推荐内容", ShadowToast.getTextOfLatestToast());
		type(rc, R.id.friend_recommend_content_et, "来试试");
		click(rc, R.id.recommend_submit_btn);
		Intent sms = started(Intent.ACTION_SENDTO);
		assertEquals(Uri.parse("smsto:13700003333"), sms.getData());
		assertEquals("来试试", sms.getStringExtra("sms_body"));
	}
}
