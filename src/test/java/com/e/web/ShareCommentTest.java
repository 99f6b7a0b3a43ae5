/*
 * Tests one share's page, commenting on it, publishing a new share and the picture viewer, using
 * the SharePages helpers for pictures, smileys and lists. openShare opens a data row of the newest
 * list and waits until the page shows that row's title, so later checks see a filled page. smileys
 * counts the ImageSpans in a TextView's text; a smiley code such as "[/2]" typed in a draft is
 * shown this way on the share page. The viewer's pictures are checked through the static
 * ImageActivity.bitmaps after each open.
 */
package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.e.web.activity.HomeActivity;
import com.e.web.activity.ImageActivity;
import com.e.web.activity.ShareActivity;
import com.e.web.activity.ShareCommentActivity;
import com.e.web.activity.ShareEditCommentActivity;
import com.e.web.activity.ShareInfoActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One share (ShareCommentActivity, 00015), commenting on it (10006), publishing one (10005), the picture viewer.
 */
public class ShareCommentTest extends SharePages {

	/** Opens data row i of the newest list and waits for the share's title. */
	private ShareCommentActivity openShare(HomeActivity home, int i, final String title) {
		ShareActivity share = waitForPage(home, ShareActivity.class);
		// Position i + 1 skips the row ahead of the data, so i counts data rows; the id passed is
		// i.
		list(share).performItemClick(null, i + 1, i);
		final ShareCommentActivity one = waitForPage(home, ShareCommentActivity.class);
		waitFor("share " + title, new Callable<Boolean>() {
			public Boolean call() {
				// The title is shown after the "标题：" prefix.
				return text(one, R.id.share_comment_title_tv).equals("标题：" + title);
			}
		});
		return one;
	}

	private int smileys(TextView tv) {
		// The cast expects styled text; the span search runs over the whole text.
		Spanned s = (Spanned) tv.getText();
		return s.getSpans(0, s.length(), ImageSpan.class).length;
	}

	@Test
	public void shareShowsItsTextPicturesAndComments() {
		HomeActivity home = loggedIn();
		openShares(home);
		ShareCommentActivity one = openShare(home, 1, "旧书捐给山区小学");
		assertText("易小充", one, R.id.share_user_name_tv);
		assertText("地址：北京市东城区东长安街", one, R.id.share_comment_addr_tv);
		TextView content = (TextView) one.findViewById(R.id.share_content_view);
		assertTrue(content.getText().toString().startsWith("家里有二十多本儿童读物，想捐给山区小学"));
		// The content holds one smiley code, shown as one image span.
		assertEquals(1, smileys(content));
		RadioGroup dots = (RadioGroup) one.findViewById(R.id.share_images_radiogroup);
		// One picture gives one dot, and the first dot starts checked.
		assertEquals(1, dots.getChildCount());
		assertEquals(0, checkedDot(dots));
		assertText("评论：1", one, R.id.share_comment_count_tv);
		View comment = ((ViewGroup) one.findViewById(R.id.share_comment_listview)).getChildAt(0);
		assertEquals("已联系好学校，欢迎大家一起来", ((TextView) comment.findViewById(R.id.share_comment_item_con_tv)).getText().toString());

		// The user picture opens the viewer with a single bitmap.
		press(one, R.id.share_user_iv);
		waitForPage(home, ImageActivity.class);
		assertEquals(1, ImageActivity.bitmaps.size());
		back(home);
		// Tapping the picture pager opens the viewer with one dot for the share's one picture.
		tap(waitForPage(home, ShareCommentActivity.class).findViewById(R.id.share_images_layout));
		ImageActivity viewer = waitForPage(home, ImageActivity.class);
		assertEquals(1, ((RadioGroup) viewer.findViewById(R.id.image_radiogroup)).getChildCount());
		back(home);
		back(home);

		ShareCommentActivity other = openShare(home, 0, "捡到一串钥匙");
		// A share with no picture hides the content image.
		assertEquals(View.GONE, other.findViewById(R.id.share_content_iv).getVisibility());
	}

	@Test
	public void commentWithSmileyAndPicturesShowsOnTheShare() throws Exception {
		HomeActivity home = loggedIn();
		openShares(home);
		ShareCommentActivity one = openShare(home, 1, "旧书捐给山区小学");
		press(one, R.id.title_right_btn);
		ShareEditCommentActivity edit = waitForPage(home, ShareEditCommentActivity.class);
		// An empty comment is refused with a toast.
		press(edit, R.id.add_comment_btn);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// Runs the cancel, no-file and remove paths first; the gallery is empty afterwards.
		removePictures(home, edit, R.id.add_comment_camera_btn, R.id.add_comment_pic_gallery);

		smiley(edit, R.id.add_comment_smile_btn, 2);
		// Smiley 2 is inserted as the code "[/2]".
		assertText("[/2]", edit, R.id.add_comment_ev);
		((TextView) edit.findViewById(R.id.add_comment_ev)).append("好");
		picture(home, edit, R.id.add_comment_camera_btn, 0);
		picture(home, edit, R.id.add_comment_camera_btn, 1);
		Gallery thumbs = (Gallery) edit.findViewById(R.id.add_comment_pic_gallery);
		assertEquals(2, thumbs.getAdapter().getCount());
		// Tapping a thumbnail opens a list whose item 0 removes it, leaving the camera picture.
		thumbs.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, thumbs.getAdapter().getCount());
		// The comment page needs the user's record before it sends.
		waitForPerson();
		press(edit, R.id.add_comment_btn);
		assertEquals("评论成功", waitForDialog());
		clickDialog(R.id.dialog_yes_btn);

		final ShareCommentActivity again = waitForPage(home, ShareCommentActivity.class);
		// Waits for the count to reach 2, which means the new comment was loaded.
		waitFor("new comment", new Callable<Boolean>() {
			public Boolean call() {
				return text(again, R.id.share_comment_count_tv).equals("评论：2");
			}
		});
		View comment = ((ViewGroup) again.findViewById(R.id.share_comment_listview)).getChildAt(1);
		// The new comment is the second item; the user id is shown masked.
		assertEquals("139****5678", ((TextView) comment.findViewById(R.id.share_comment_item_userid_tv)).getText().toString());
		TextView text = (TextView) comment.findViewById(R.id.share_comment_item_con_tv);
		assertTrue(text.getText().toString().endsWith("好"));
		// The smiley code typed in the draft comes back as one image span.
		assertEquals(1, smileys(text));
		ViewGroup pics = (ViewGroup) comment.findViewById(R.id.share_comment_item_image_layout);
		// Only the picture kept in the draft appears on the comment.
		assertEquals(1, pics.getChildCount());
		pics.getChildAt(0).performClick();
		waitForPage(home, ImageActivity.class);
		assertEquals(1, ImageActivity.bitmaps.size());
	}

	@Test
	public void publishedShareTopsTheNewestList() throws Exception {
		HomeActivity home = loggedIn();
		press(openShares(home), R.id.share_info_btn);
		ShareInfoActivity info = waitForPage(home, ShareInfoActivity.class);
		assertText("爱心捐助", info, R.id.share_comment_type_spinner);
		removePictures(home, info, R.id.comment_camera_btn, R.id.share_pic_gallery);
		// Required fields are checked in order: name, then place, then content.
		press(info, R.id.comment_btn);
		assertEquals("请输入分享名称", ShadowToast.getTextOfLatestToast());
		type(info, R.id.share_commnet_name_ev, "旧玩具");
		press(info, R.id.comment_btn);
		assertEquals("请输入地点名称", ShadowToast.getTextOfLatestToast());
		type(info, R.id.share_commnet_area_ev, "海淀区中关村");
		press(info, R.id.comment_btn);
		assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());

		// The category field opens its list on touch, not on click.
		touch(info.findViewById(R.id.share_comment_type_spinner));
		choose("二手转让");
		type(info, R.id.comment_ev, "送给需要的小朋友");
		smiley(info, R.id.comment_smile_btn, 1);
		// The smiley code is appended after the typed text.
		assertText("送给需要的小朋友[/1]", info, R.id.comment_ev);
		picture(home, info, R.id.comment_camera_btn, 0);
		picture(home, info, R.id.comment_camera_btn, 1);
		assertEquals(2, ((Gallery) info.findViewById(R.id.share_pic_gallery)).getAdapter().getCount());
		waitForPerson();
		press(info, R.id.comment_btn);
		assertEquals("信息分享成功", waitForDialog());
		clickDialog(R.id.dialog_yes_btn);

		ListView lv = list(waitForPage(home, ShareActivity.class));
		// The published share joins the data rows, three in all.
		waitForRows(lv, 3);
		assertEquals("旧玩具", cell(lv, 0, R.id.share_type_item_area_tv));
		// The share sits at the device's own location, so its distance falls within one kilometre.
		assertEquals("1公里内", cell(lv, 0, R.id.share_type_item_distance_tv));

		ShareCommentActivity one = openShare(home, 0, "旧玩具");
		assertEquals(1, smileys((TextView) one.findViewById(R.id.share_content_view)));
		RadioGroup dots = (RadioGroup) one.findViewById(R.id.share_images_radiogroup);
		assertEquals(2, dots.getChildCount());
		View pager = one.findViewById(R.id.share_images_layout);
		// A left swipe of 200 moves the pager to the second picture, checking dot 1.
		swipe(pager, -200);
		assertEquals(1, checkedDot(dots));
		// A tap opens the viewer at the picture being shown, so dot 1 is checked there too.
		tap(pager);
		ImageActivity viewer = waitForPage(home, ImageActivity.class);
		assertEquals(2, ImageActivity.bitmaps.size());
		RadioGroup viewerDots = (RadioGroup) viewer.findViewById(R.id.image_radiogroup);
		assertEquals(1, checkedDot(viewerDots));
		// A right swipe goes back to the first picture.
		swipe(viewer.findViewById(R.id.image_layout), 200);
		assertEquals(0, checkedDot(viewerDots));
	}
}
