/*
 * Runs a share form with a type chosen from a drop-down of the app's share types, a name, a place,
 * comment text with face codes, and a gallery of pictures that are either picked from storage or
 * taken with the camera. The static IMAGE_NAME list holds the file names of captured photos, and
 * cameraNames maps each decoded camera bitmap back to its name so that deleting a picture drops
 * both. onActivityResult clears the resume flag, so the resume that follows a picker or camera
 * return leaves the gallery alone. Other resumes either rebuild the gallery from IMAGE_NAME or
 * clear the form. Submitting validates the fields, sends request "10005", and the handler closes
 * the loading dialog and reports the server status.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Para;
import com.e.web.model.Person;
import com.e.web.model.ShareContent;
import com.e.web.model.ShareType;
import com.e.web.model.TotalResponse;
import com.soldanix.util.DateUtil;
import com.soldanix.util.FileOperator;
import com.soldanix.util.ICallBack;
import com.soldanix.util.ImageUtil;
import com.soldanix.util.Tools;
import com.soldanix.util.Validator;
import com.soldanix.view.ExitDialog;
import com.soldanix.view.adapter.FaceAdapter;
import com.soldanix.view.adapter.GalleryImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the anonymous Handler near the end, an inner class that keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class ShareInfoActivity extends BaseActivity {

	public static final String TAG = "shareinfo";
	/**
	 * These two codes tell picker results from camera results in onActivityResult.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private EditText typeText;
	private EditText nameText;
	private EditText addrText;
	private EditText commentText;
	private Gallery gallery;
	private Button imageBtn;
	private Button smileBtn;
	private Button shareBtn;
	private GalleryImageAdapter adapter;
	private List<Bitmap> bitmaps;
	/** The camera file name of each camera picture in bitmaps; picked pictures have none. */
	private Map<Bitmap, String> cameraNames = new HashMap<Bitmap, String>();
	private PopupWindow faceWindow;
	private FileOperator operator;
	/**
	 * Captured photo names under operator.getCameraPath(), in capture order, and the last entry is
	 * the capture in progress. Being static, the list outlives this instance and is cleared only
	 * on back, on the title back button and on a successful share.
	 */
	public static ArrayList<String> IMAGE_NAME = new ArrayList<String>();
	private String title;
	private String content;
	private String addr;
	private PopupWindow win;
	/**
	 * Stays "0" unless shareTypes supplies a first typeid or the user picks one from the
	 * drop-down.
	 */
	private String type = "0";
	private List<ShareType> shareTypes;
	/**
	 * The order matters: showDialog treats index 0 as the picker and index 1 as the camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };

	/**
	 * The measured width of typeText, taken once before the first draw and used as the drop-down
	 * width.
	 */
	private int width;

	/**
	 * Stays null until person info is loaded; isValid refuses to submit while it is null.
	 */
	private String userid;

	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;
	}

	@Override
	protected void initialize() {
		setContentView(R.layout.share_comment_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null,
				getString(R.string.share_info));
		operator = new FileOperator();

		typeText = (EditText) findViewById(R.id.share_comment_type_spinner);
		nameText = (EditText) findViewById(R.id.share_commnet_name_ev);
		addrText = (EditText) findViewById(R.id.share_commnet_area_ev);
		commentText = (EditText) findViewById(R.id.comment_ev);
		gallery = (Gallery) findViewById(R.id.share_pic_gallery);
		imageBtn = (Button) findViewById(R.id.comment_camera_btn);
		imageBtn.setOnClickListener(listener);
		smileBtn = (Button) findViewById(R.id.comment_smile_btn);
		smileBtn.setOnClickListener(listener);
		shareBtn = (Button) findViewById(R.id.comment_btn);
		shareBtn.setOnClickListener(listener);

		// Registers a pre-draw listener, so width is only known after the first layout pass.
		getViewWidth();
		// Either reads userid directly or queries the server, whose callback stores the Person and
		// calls getPersonInfo again.
		getPersonInfo();

		shareTypes = getApp().getShareTypes();
		typeText.setOnTouchListener(onTouchListener);
		// With no share types the text stays blank and type keeps its default.
		if (shareTypes != null && shareTypes.size() > 0) {
			type = shareTypes.get(0).typeid;
			setView(shareTypes.get(0).typename);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing the names keeps a later instance from reloading these photos on resume. The
			// page is closed through the group manager rather than finish().
			IMAGE_NAME.clear();
			groupManager.finishActivity(TAG);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void getPersonInfo() {
		if (getApp().getPerson() == null) {
			queryUserInfo();
		} else {
			// Takes the userid of the first userinfo entry.
			userid = getApp().getPerson().userinfo.get(0).userid;
		}
	}

	private void queryUserInfo() {
		Para para = new Para();
		para.trainid = getApp().getUserInfo().Tranid;
		para.caller = getApp().getUserInfo().caller;
		getApp().request("00006", para, new ICallBack() {

			@Override
			public void call(String jsonStr) {
				super.call(jsonStr);
				TotalResponse response = getApp().getObject(this.jsonStr,
						TotalResponse.class);
				Person person = getApp().getObject(
						getApp().decode(response.inf), Person.class);
				getApp().setPerson(person);
				getPersonInfo();
			}
		});
	}

	@Override
	protected void recycle() {
		// Recycled bitmaps can no longer be drawn, which is why the list and the adapter are
		// dropped with them.
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.size(); i++) {
				if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
					bitmaps.get(i).recycle();
				}
			}
		}
		bitmaps = null;
		shareTypes = null;
		adapter = null;
	}

	private boolean resume = true;

	@Override
	protected void resume() {
		// Skipped once right after a picker or camera result; reset below so later resumes rebuild
		// or clear again. A page that still shows its pictures keeps them as they are.
		if (resume && (IMAGE_NAME.size() == 0 || bitmaps == null || bitmaps.size() == 0)) {
			// Rebuilds the gallery from the camera names alone; each file is decoded with
			// ImageUtil.decodeFile(file, 350) and mapped back to its name. Picked pictures are not
			// listed in IMAGE_NAME, so they are not restored here.
			if (IMAGE_NAME.size() != 0) {
				for (int i = 0; i < IMAGE_NAME.size(); i++) {
					File tempFile = new File(operator.getCameraPath()
							+ IMAGE_NAME.get(i));
					if (bitmaps == null) {
						bitmaps = new ArrayList<Bitmap>();
					}
					gallery.setVisibility(View.VISIBLE);
					Bitmap bitmap = ImageUtil.decodeFile(tempFile, 350);
					cameraNames.put(bitmap, IMAGE_NAME.get(i));
					bitmaps.add(bitmap);
				}
				adapter = new GalleryImageAdapter(this, bitmaps);
				gallery.setAdapter(adapter);
				setGalleryListener();
			} else {
				// With no camera names left, the pictures, the name map and all three text fields
				// are reset and the gallery is hidden.
				if (bitmaps != null) {
					bitmaps.clear();
				}
				cameraNames.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				nameText.setText("");
				addrText.setText("");
				commentText.setText("");
				gallery.setVisibility(View.GONE);
			}
		}
		resume = true;
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				IMAGE_NAME.clear();
				groupManager.finishActivity(TAG);
				break;
			case R.id.comment_camera_btn:
				showDialog();
				break;
			case R.id.comment_smile_btn:
				initFaceWindow();
				faceWindow.showAtLocation(commentText, Gravity.CENTER, 0, 0);
				break;
			case R.id.comment_btn:
				if (isValid()) {
					// The request is sent before the loading dialog opens; the handler closes the
					// dialog on both success and error.
					submitShare();
					showLoadingDialog();
				}
				break;
			}
		}
	};

	private void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("选择上传图片")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							selectImage();
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							if (Tools.hasSDCard()) {
								// The name is recorded before the camera starts, so
								// onActivityResult finds the new file as the last IMAGE_NAME
								// entry.
								String path = "IMG_" + DateUtil.getNowDateString()
										+ ".jpg";
								IMAGE_NAME.add(path);
								intentFromCapture
										.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														operator.getCameraPath(),
														path)));
							}
							// Without an SD card the intent goes out without EXTRA_OUTPUT and no
							// name is recorded; the result branch then shows a toast instead.
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	private void selectImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}

	private AdapterView.OnItemClickListener faceClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Appends a face code numbered from one; for example, tapping grid position 4 appends
			// "[/5]".
			commentText.append("[/" + (position + 1) + "]");
			faceWindow.dismiss();
		}

	};

	private void initFaceWindow() {
		// Built once, then reused on every tap of the smile button.
		if (faceWindow == null) {
			View view = getLayoutInflater().inflate(R.layout.share_face, null);
			GridView gridView = (GridView) view
					.findViewById(R.id.share_face_grid);
			gridView.setOnItemClickListener(faceClickListener);
			gridView.setAdapter(new FaceAdapter(this));
			gridView.setSelector(new ColorDrawable(0));
			// The window spans the full display width and is 500 pixels tall.
			faceWindow = new PopupWindow(view, getWindowManager()
					.getDefaultDisplay().getWidth(), 500);
			faceWindow.setFocusable(true);
			faceWindow.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeResource(getResources(), R.drawable.share_face_bg)));
			faceWindow.setOutsideTouchable(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set first so that the resume() that follows this result skips its rebuild or clear.
		resume = false;
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					// getPath turns the content URI into a file path for decoding.
					File file = new File(getPath(data.getData()));
					Bitmap bitmap = ImageUtil.decodeFile(file, 350);
					getImageToView(bitmap);
					setGalleryListener();
				} else {
					Log.i(TAG, "   data is null  ");
				}
				break;
			case CAMERA_REQUEST_CODE:
				if (Tools.hasSDCard()) {
					File tempFile = new File(operator.getCameraPath()
							+ IMAGE_NAME.get(IMAGE_NAME.size() - 1));
					Bitmap bitmap = ImageUtil.decodeFile(tempFile, 350);
					// Mapped before it is shown so that a later delete can find the name.
					cameraNames.put(bitmap, IMAGE_NAME.get(IMAGE_NAME.size() - 1));
					getImageToView(bitmap);
					setGalleryListener();
				} else {
					showToast("未找到存储卡，无法存储照片！");
				}
				break;
			}
		} else if (requestCode == CAMERA_REQUEST_CODE && Tools.hasSDCard()) {
			// A cancelled capture wrote no file, so the name showDialog recorded for it is dropped.
			IMAGE_NAME.remove(IMAGE_NAME.size() - 1);
		}
		Log.i(TAG, resume + "");
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getImageToView(Bitmap bitmap) {
		if (bitmap != null) {
			if (bitmaps == null) {
				bitmaps = new ArrayList<Bitmap>();
			}
			gallery.setVisibility(View.VISIBLE);
			bitmaps.add(bitmap);
			// The adapter is recreated on each add, and the selection then moves to the last item,
			// which is the new picture.
			adapter = new GalleryImageAdapter(this, bitmaps);
			gallery.setAdapter(adapter);
			if (adapter.getCount() > 0) {
				gallery.setSelection(adapter.getCount() - 1);
			}
		}
	}

	/**
	 * The gallery position last tapped, read later by onselect when the user chooses delete.
	 */
	private int selected = 0;

	private void setGalleryListener() {
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selected = position;
				String[] choices = { "删除", "取消" };

				AlertDialog dialog = new AlertDialog.Builder(
						ShareInfoActivity.this)
						.setIcon(android.R.drawable.btn_star).setTitle("操作")
						.setItems(choices, onselect).create();

				dialog.show();
			}
		});
	}

	/** 删除对话框事件 */
	private DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only choice 0 deletes; choice 1 just lets the dialog close.
			switch (which) {
			case 0:
				delete(selected);
				break;
			}
		}

	};

	private String getPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Looks up the file path behind a gallery URI; with no path from the media store the URI's
		// own path is used.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// Needs a DATA column, a first row and a non-null value; if any is missing, the code
			// falls through to uri.getPath().
			if (column_index != -1 && cursor.moveToFirst()
					&& cursor.getString(column_index) != null) {
				return cursor.getString(column_index);
			}
		}
		return uri.getPath();
	}

	private void delete(int position) {
		// Only a camera picture has a name to drop; a picked one has none in cameraNames.
		IMAGE_NAME.remove(cameraNames.remove(bitmaps.remove(position)));
		adapter.notifyDataSetChanged();
		// Hides the empty gallery, matching the clear path in resume.
		if (bitmaps.size() == 0) {
			gallery.setVisibility(View.GONE);
		}
	}

	private void setView(String type) {
		typeText.setText(type);
	}

	private boolean isValid() {
		boolean flag = false;
		title = nameText.getText().toString();
		addr = addrText.getText().toString();
		content = commentText.getText().toString();
		// Checks name, then place, then content; the first empty one shows its toast and stops.
		// With userid still null, the check fails without a toast.
		if (Validator.isEmpty(title)) {
			showToast("请输入分享名称");
		} else if (Validator.isEmpty(addr)) {
			showToast("请输入地点名称");
		} else if (Validator.isEmpty(content)) {
			showToast("请输入分享内容");
		} else if (userid == null) {
		} else {
			flag = true;
		}
		return flag;
	}

	private void submitShare() {
		// Values are read again from the views; dis is always "0", and the coordinates come from
		// YCApp's static getters.
		Para para = new Para();
		para.trainid = getApp().getUserInfo().Tranid;
		para.caller = getApp().getUserInfo().caller;
		para.userid = userid;
		para.type = type;
		para.content = getContent(commentText.getText().toString());
		para.addr = addrText.getText().toString();
		para.dis = "0";
		para.title = nameText.getText().toString();
		para.lon = YCApp.getLon();
		para.lat = YCApp.getLat();
		getApp().request("10005", para, new ICallBack() {

			@Override
			public void call(String jsonStr) {
				super.call(jsonStr);
				TotalResponse response = getApp().getObject(this.jsonStr,
						TotalResponse.class);
				// Success and error both post what 1, but an error carries no object, so the
				// handler only closes the loading dialog.
				handler.sendMessage(handler.obtainMessage(1, response));
			}

			@Override
			public void error() {
				handler.sendEmptyMessage(1);
			}
		});
	}

	private String getContent(String content) {
		// Builds ShareContent JSON from the text plus each gallery image string from the adapter,
		// with "&" and "+" percent-encoded; for example, "a+b&c" becomes "a%2Bb%26c".
		ShareContent share = new ShareContent();
		share.text = content;
		ArrayList<String> list = new ArrayList<String>();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				String image = adapter.getImageString(i).replace("&", "%26")
						.replace("+", "%2B");
				list.add(image);
			}
		}
		share.pics = list;
		String json = getApp().toJson(share);
		return json;
	}

	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			dropWindow();
			// Returning false lets the touch still reach the EditText.
			return false;
		}
	};

	/** 初始话窗口 */
	private void dropWindow() {
		// Created lazily on first touch, using the measured width.
		if (win == null) {
			createPopupWindow(width);
		}
		win.showAsDropDown(typeText, 0, -3);
	}

	private void createPopupWindow(int widht) {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.product_pull_down_layout, null);
		// A focusable popup 300 pixels tall. The background drawable is set so that it can be
		// dismissed by touching outside.
		win = new PopupWindow(layout, widht, 300, true);
		win.setBackgroundDrawable(new BitmapDrawable());
		// Removes the children the layout was inflated with, then adds one button per share type;
		// only the last gets the bottom background.
		layout.removeAllViews();
		for (int i = 0; i < shareTypes.size(); i++) {
			// A final copy of the loop index, so each button's listener selects its own type.
			final int index = i;
			Button btn = (Button) getLayoutInflater().inflate(
					R.layout.product_pull_down_layout_item, null);
			if (i == shareTypes.size() - 1) {
				btn.setBackgroundResource(R.drawable.pull_down_bottom_btn);
			} else {
				btn.setBackgroundResource(R.drawable.pull_down_normal_btn);
			}
			btn.setText(shareTypes.get(i).typename);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					type = shareTypes.get(index).typeid;
					setView(shareTypes.get(index).typename);
					win.dismiss();
				}
			});
			layout.addView(btn);
		}
	}

	private boolean hasMeasured = false;

	private void getViewWidth() {
		ViewTreeObserver vto = typeText.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The hasMeasured flag keeps width at its first measured value; returning true
				// lets drawing go on.
				if (!hasMeasured) {
					width = typeText.getMeasuredWidth();
					hasMeasured = true;
				}
				return true;
			}
		});
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			if (msg.what == 1) {
				TotalResponse response = (TotalResponse) msg.obj;
				if (response != null) {
					// A status "1" means success; any other status shows the server's message, and
					// a null response shows nothing.
					if (response.res.st.equals("1")) {
						IMAGE_NAME.clear();
						// cleanShare runs here and again when the success dialog is confirmed.
						getApp().cleanShare();
						showSuccessDialog("信息分享成功");
					} else {
						showMsgDialog(response.res.msg);
					}
				}
			}
		}

	};

	public void showSuccessDialog(String msg) {
		// Confirming the dialog clears the share data and closes this page through the group
		// manager.
		ExitDialog.Builder builder = new ExitDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveText("确定");
		builder.setPositiveButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getApp().cleanShare();
				groupManager.finishActivity(TAG);
			}
		});
		ExitDialog dialog = builder.create();
		dialog.show();
	}
}
