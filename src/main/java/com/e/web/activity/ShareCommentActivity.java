/*
 * Shows one shared post, identified by the static shareid, with its author, title, address, rich
 * text, an image carousel and its comment list. On each resume the post is read from the app's
 * cache by id, or else requested from the server and parsed off the response, with the loading
 * dialog shown meanwhile. The request callback stores the parsed post into the share and comments
 * fields and posts a message to the handler, which dismisses the dialog and builds the views.
 * Image taps fill ImageActivity's static bitmap list and index before switching to the image
 * viewer through the activity group.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.download.ImageLoader;
import com.e.web.model.Comment;
import com.e.web.model.JsonResponse;
import com.e.web.model.Para;
import com.e.web.model.Share;
import com.e.web.model.ShareComments;
import com.e.web.model.ShareContent;
import com.soldanix.util.DensityUtil;
import com.soldanix.util.FileOperator;
import com.soldanix.util.ICallBack;
import com.soldanix.util.Sign;
import com.soldanix.util.Smile;
import com.soldanix.view.BannerLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ShareCommentActivity extends BaseActivity {
	/** Activity的TAG **/
	public final static String TAG = "sharecomment";

	/** 爱心分享的ID **/
	public static String shareid;

	/** 显示评论列表 **/
	private LinearLayout commentsLayout;
	private ImageView headView;
	private TextView nameView;
	private TextView titleView;
	private TextView addrView;
	private TextView contentView;
	private TextView countView;
	private RadioGroup imagesGroup;
	private BannerLayout imagesLayout;
	private FrameLayout imageFrameLayout;

	/**
	 * Post and comment list currently shown; both are replaced by a cache hit or a server reply
	 * and set to null in recycle.
	 */
	private Share share;
	private List<Comment> comments;

	/**
	 * Created in initialize and stopped in recycle, so resume must not run before initialize.
	 */
	private ImageLoader loader;

	// 图片滚动时执行的操作
	private BannerLayout.ScrollToChangeListener scrollToChangeListener = new BannerLayout.ScrollToChangeListener() {
		@Override
		public void change(int page) {
			// The page index maps one-to-one onto the dot buttons added in initImagesLayout; a
			// page with no matching button is ignored.
			if (imagesGroup != null) {
				RadioButton button = (RadioButton) imagesGroup.getChildAt(page);
				if (button != null) {
					imagesGroup.clearCheck();
					button.setChecked(true);
				}
			}
		}
	};

	// 点击图片时的响应动作
	private BannerLayout.ClickListener imageClickListener = new BannerLayout.ClickListener() {
		@Override
		public void onClick(int index) {
			// ImageActivity reads its static bitmaps and index when opened, so both must be set
			// before go2Activity; every picture of the post is loaded and the tapped one becomes
			// the start index.
			ImageActivity.bitmaps.clear();
			for (int i = 0; i < share.content.pics.size(); i++)
				ImageActivity.bitmaps.add(loader.getBitmap(share.content.pics
						.get(i)));

			ImageActivity.index = index;
			groupManager.go2Activity("imageui", ImageActivity.class);
		}
	};

	/**
	 * Brings the request outcome back to the thread that created the handler, where views may be
	 * changed; what 1 means the fields hold data to draw, any other value only closes the loading
	 * dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			if (msg.what == 1)
				initView();
		};
	};

	@Override
	public void setActivityGroup(HomeActivity group) {
		groupManager = group;
		// When ShareEditCommentActivity still holds picked image names, the comment editor is
		// opened again as soon as the group is attached.
		if (ShareEditCommentActivity.IMAGE_NAME.size() != 0)
			groupManager.go2Activity("editcomment",
					ShareEditCommentActivity.class);
	}

	@Override
	protected void initialize() {
		setContentView(R.layout.share_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener,
				R.drawable.refresh_btn, "评论", listener,
				getString(R.string.love_sharing));

		commentsLayout = (LinearLayout) findViewById(R.id.share_comment_listview);
		headView = (ImageView) findViewById(R.id.share_user_iv);
		nameView = (TextView) findViewById(R.id.share_user_name_tv);
		titleView = (TextView) findViewById(R.id.share_comment_title_tv);
		addrView = (TextView) findViewById(R.id.share_comment_addr_tv);
		contentView = (TextView) findViewById(R.id.share_content_view);
		countView = (TextView) findViewById(R.id.share_comment_count_tv);
		imagesGroup = (RadioGroup) findViewById(R.id.share_images_radiogroup);
		imagesLayout = (BannerLayout) findViewById(R.id.share_images_layout);
		imageFrameLayout = (FrameLayout) findViewById(R.id.share_content_iv);

		// Starts empty so that initView and setCommentView have a list before any data arrives.
		comments = new ArrayList<Comment>();

		headView.setOnClickListener(listener);

		loader = new ImageLoader(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKey = false;
		// Back is consumed and closes this screen through the activity group under TAG instead of
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			groupManager.finishActivity(TAG);
			isKey = true;
		} else
			isKey = super.onKeyDown(keyCode, event);
		return isKey;
	}

	private void initImagesLayout(List<String> list) {
		imagesGroup.removeAllViews();
		imagesLayout.removeAllViews();
		// Adds one image page and one dot button per picture, keeping their indexes equal for the
		// scroll listener.
		for (int i = 0; i < list.size(); i++) {
			ImageView view = new ImageView(this);
			view.setTag(i);
			loader.display(list.get(i), view);

			RadioButton button = (RadioButton) this.getLayoutInflater().inflate(
					R.layout.radiobutton, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					(int) DensityUtil.dp2Px(this, 8),
					(int) DensityUtil.dp2Px(this, 8));
			// Margins are raw pixels, while the dot size is 8dp converted to pixels.
			params.setMargins(2, 0, 2, 0);
			imagesGroup.addView(button, params);
			imagesLayout.addView(view);
		}
		((RadioButton) imagesGroup.getChildAt(0)).setChecked(true);
		// The caller must pass a non-empty list, since the first dot is checked unconditionally;
		// initView only calls this when pics has at least one entry.
		imagesLayout.setListener(scrollToChangeListener);
		imagesLayout.setOnClickListener(imageClickListener);
	}

	// 判断缓存中是否有当前选中的爱心分享，如果没有就发送请求，否则就直接显示
	private void getShareComments() {
		// A null shareid loads nothing; a cached entry is drawn at once without a dialog or
		// request.
		if (shareid != null) {
			ShareComments shareComments = getApp().getShareCommentsById(shareid);
			if (shareComments != null) {
				share = shareComments.getShares();
				comments = shareComments.getComments();
				initView();
			} else {
				queryShareInfo();
				this.showLoadingDialog();
			}
		}
	}

	private void queryShareInfo() {
		// 请求服务器
		if (shareid != null) {
			// Request parameters are the user's ids from the app, the selected share id and the
			// current position.
			Para para = new Para();
			para.trainid = getApp().getUserInfo().Tranid;
			para.caller = getApp().getUserInfo().caller;
			para.shareid = shareid;
			para.lat = YCApp.getLat();
			para.lon = YCApp.getLon();
			getApp().request("00015", para, new ICallBack() {
				@Override
				public void call(String json) {
					super.call(json);
					// The response wrapper is parsed, and its inf payload carries the post and
					// comments as a JSON string.
					JsonResponse rsp = getApp().getResponse(jsonStr);
					String string = rsp.getInf();
					if (string != null) {
						FileOperator operator = new FileOperator();
						operator.saveFile(string,
								operator.getSDPATH() + "ddddd.txt");
						try {
							// Removes quotes around embedded objects, so a field like
							// "content":"{"text":"a"}" becomes "content":{"text":"a"} and parses
							// as a nested object.
							string = string.replace("\"{", "{").replace("}\"",
									"}");
							try {
								//去除转义字符
								string = string.replaceAll("\n", Sign.NEWLINE);
								// As a regex, the pattern matches one literal backslash; raw
								// newlines in the line above are likewise swapped for Sign
								// constants before parsing.
								string = string.replaceAll("\\\\", Sign.SPRIT);
							} catch (OutOfMemoryError e) {
								// On OutOfMemoryError the partly cleaned string is still passed to
								// the parser below.
								e.printStackTrace();
							}
							// Only a successful parse is saved to the cache under shareid, so a
							// later resume for the same id skips the request.
							ShareComments shareComments = getApp()
									.getShareComments(string);
							share = shareComments.getShares();
							comments = shareComments.getComments();
							getApp().saveComments(shareid, shareComments);
						} catch (Exception e) {
							//发生异常
							e.printStackTrace();
							// A parse failure still shows the screen, with an empty post and no
							// comments, because message 1 is sent below either way.
							share = new Share();
							comments = new ArrayList<Comment>();
						}
						// A non-null payload always leads to a redraw; a null payload or a
						// transport error only closes the dialog.
						handler.sendEmptyMessage(1);
					} else
						handler.sendEmptyMessage(0);
				}

				@Override
				public void error() {
					handler.sendEmptyMessage(0);
				}
			});
		}
	}

	// 初始化布局时显示的是单个Share和它相应的评论信息
	private void initView() {
		// Nothing is drawn while share is null; a null comment list is treated as empty so the
		// count reads zero.
		if (share != null) {
			if (comments == null)
				comments = new ArrayList<Comment>();
			// A blank or whitespace-only avatar address is not loaded, leaving the layout's
			// default image.
			if (share.avatar != null && share.avatar.trim().length() > 0)
				loader.display(share.avatar, headView);
			titleView.setText("标题：" + share.title);
			addrView.setText("地址：" + share.addr);
			nameView.setText(share.username);
			if (share.content != null && share.content.text != null) {
				String string = Smile.getSmileContent(this, share.content.text);
				contentView.setText(Html.fromHtml(string, imageGetter, null));
			}
			// The count uses the list size, so a cached post and a fresh reply show the same
			// number for the same data.
			countView.setText("评论：" + comments.size());
			setCommentView();
			// The carousel frame is hidden when the post has no pictures, and initImagesLayout is
			// never called with an empty list.
			if (share.content != null && share.content.pics != null
					&& share.content.pics.size() > 0) {
				imageFrameLayout.setVisibility(View.VISIBLE);
				initImagesLayout(share.content.pics);
			} else
				imageFrameLayout.setVisibility(View.GONE);
		}
	}

	// 讲列表中数据处理，并将表情展示处理
	private List<String> getInfos(List<Comment> comments) {
		// Returns one string per comment in the same order, using an empty string when a comment
		// has no text, so texts.get(i) always lines up with comments.get(i).
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < comments.size(); i++) {
			String string = "";
			if (comments.get(i).content != null
					&& comments.get(i).content.text != null)
				string = comments.get(i).content.text;
			string = Smile.getSmileContent(this, string);
			list.add(string);
		}
		return list;
	}

	// 评论列表中每一项的视图处理
	private void setCommentView() {
		if (comments != null) {
			List<String> texts = getInfos(comments);
			// Old rows are removed first, so a redraw on each resume does not duplicate comments.
			commentsLayout.removeAllViews();
			for (int i = 0; i < comments.size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.share_comment_item_layout, null);
				ImageView iv = (ImageView) view
						.findViewById(R.id.share_comment_item_iv);
				TextView nameTV = (TextView) view
						.findViewById(R.id.share_comment_item_userid_tv);
				TextView tv = (TextView) view
						.findViewById(R.id.share_comment_item_con_tv);
				LinearLayout imageLayout = (LinearLayout) view
						.findViewById(R.id.share_comment_item_image_layout);
				// 设置图片监听器和点击评论图片时的大图显示
				final int index = i;
				// The avatar is read from the comments field at tap time and opens the viewer only
				// when its bitmap has already been loaded.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bitmap bitmap = loader
								.getBitmap(comments.get(index).avatar);
						if (bitmap != null) {
							ImageActivity.index = 0;
							ImageActivity.bitmaps.clear();
							ImageActivity.bitmaps.add(bitmap);
							groupManager.go2Activity("imageui",
									ImageActivity.class);
						}
					}
				});
				if (comments.get(index).avatar != null
						&& comments.get(index).avatar.trim().length() > 0)
					loader.display(comments.get(index).avatar, iv);
				if (comments.get(i).username != null)
					nameTV.setText(comments.get(i).username);
				if (comments.get(i).content != null
						&& comments.get(i).content.text != null)
					tv.setText(Html.fromHtml(texts.get(i), imageGetter, null));
				else
					tv.setVisibility(View.GONE);
				// Comment rows without text hide their text view, but their pictures are still
				// laid out.
				setCommentsImageView(i, imageLayout, comments.get(i));
				commentsLayout.addView(view);
			}
		}
	}

	/**
	 * 设置评论图片的视图
	 * 
	 * @param index
	 * @param layout
	 * @param comment
	 */
	private void setCommentsImageView(int index, LinearLayout layout,
			Comment comment) {
		layout.removeAllViews();
		final ShareContent content = comment.content;
		// A comment with no content or no picture list hides the thumbnail strip.
		if (content != null && content.pics != null) {
			layout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) DensityUtil.dp2Px(this, 50),
					(int) DensityUtil.dp2Px(this, 50));
			// Each thumbnail is 50dp square with 5dp top, right and bottom margins and none on the
			// left.
			params.setMargins(0, (int) DensityUtil.dp2Px(this, 5), (int) DensityUtil.dp2Px(
					this, 5), (int) DensityUtil.dp2Px(this, 5));
			for (int i = 0; i < content.pics.size(); i++) {
				final int position = i;
				ImageView imageView = new ImageView(this);
				// A tap opens every picture of this comment in the viewer, starting at the tapped
				// position.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageActivity.bitmaps.clear();
						for (int i = 0; i < content.pics.size(); i++)
							ImageActivity.bitmaps.add(loader
									.getBitmap(content.pics.get(i)));
						ImageActivity.index = position;
						groupManager.go2Activity("imageui",
								ImageActivity.class);
					}
				});
				// A null picture entry still gets an empty ImageView so positions stay equal to
				// list indexes.
				if (content.pics.get(i) != null)
					loader.display(content.pics.get(i), imageView);
				layout.addView(imageView, params);
			}
		} else
			layout.setVisibility(View.GONE);
	}

	// 解析图文混排参数
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			int id;
			try {
				// Image sources in the HTML are taken as drawable resource ids; a non-numeric
				// source yields no drawable.
				id = Integer.parseInt(source);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return null;
			}
			try {
				// Bounds are set to the drawable's intrinsic size so it is drawn inline; an
				// unknown id leaves the result null.
				drawable = getResources().getDrawable(id);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			return drawable;
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			case R.id.title_right_btn:
				// Hands the current share id to the comment editor before opening it.
				ShareEditCommentActivity.shareid = shareid;
				groupManager.go2Activity("editcomment",
						ShareEditCommentActivity.class);
				break;
			case R.id.share_user_iv:
				// The avatar opens in the viewer only if the share and its bitmap are already loaded.
				Bitmap bitmap = share == null ? null : loader.getBitmap(share.avatar);
				if (bitmap != null) {
					ImageActivity.index = 0;
					ImageActivity.bitmaps.clear();
					ImageActivity.bitmaps.add(bitmap);
					groupManager.go2Activity("imageui",
							ImageActivity.class);
				}
				break;
			}
		}
	};

	@Override
	protected void recycle() {
		// Releases the data and stops the loader's thread; resume fetches the post again, from the
		// cache when present.
		share = null;
		comments = null;
		loader.stopThread();
	}

	@Override
	protected void resume() {
		// Runs on every return to the screen, so a cached post is redrawn each time without a
		// request.
		getShareComments();
	}
}
