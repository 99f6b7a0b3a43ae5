/*
 * Lets a signed-in user write a comment on a share and send it as request 10006, with emoticon
 * tokens from a popup grid and pictures from the device gallery or the camera. The user id comes
 * from the app's cached person, or else from request 00006. Camera pictures are tracked by file
 * name in the static IMAGE_NAME list, which outlives the activity. onActivityResult adds each new
 * picture to bitmaps and the gallery, and resume() rebuilds the gallery from those names when the
 * page comes back without pictures. Back, the title back button and a successful submit clear the
 * names and close the page in its HomeActivity group.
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
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Para;
import com.e.web.model.Person;
import com.e.web.model.ShareContent;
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

@SuppressLint("HandlerLeak")
public class ShareEditCommentActivity extends BaseActivity {

	public static final String TAG="editcomment";
	private EditText contentText;
	private Button submitBtn,camBtn,smileBtn;
	private Gallery gallery;
	private GalleryImageAdapter adapter;
	/**
	 * Static, so it keeps the last assigned share id. submitShare sends it, and a successful reply
	 * clears that share's cached comments.
	 */
	public static String shareid;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Camera file names under the camera path, in the order the pictures were taken. It is static
	 * so it survives this instance and lets resume() reload the pictures. While a capture runs,
	 * its last entry names the file the camera writes to.
	 */
	public static ArrayList<String> IMAGE_NAME = new ArrayList<String>();
	private FileOperator operator;
	/**
	 * Decoded pictures shown in the gallery, in the order added. getContent reads them back
	 * through the adapter, position by position.
	 */
	private List<Bitmap> bitmaps;
	/** The camera file name of each camera picture in bitmaps; picked pictures have none. */
	private Map<Bitmap, String> cameraNames = new HashMap<Bitmap, String>();
	private String content;
	private String userid;
	private PopupWindow faceWindow;
	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;
	}

	@Override
	protected void initialize() {
		setContentView(R.layout.share_add_comment_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, "评论");
		operator=new FileOperator();
		contentText=(EditText) findViewById(R.id.add_comment_ev);
		submitBtn=(Button) findViewById(R.id.add_comment_btn);
		camBtn=(Button) findViewById(R.id.add_comment_camera_btn);
		smileBtn=(Button) findViewById(R.id.add_comment_smile_btn);
		gallery=(Gallery) findViewById(R.id.add_comment_pic_gallery);
		submitBtn.setOnClickListener(listener);
		camBtn.setOnClickListener(listener);
		smileBtn.setOnClickListener(listener);
		bitmaps=new ArrayList<Bitmap>();
		getPersonInfo();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = true;
		// Back is consumed: the camera names are dropped so a later page starts without pictures,
		// and the group closes this page by TAG.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IMAGE_NAME.clear();
			groupManager.finishActivity(TAG);
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}
	private void getPersonInfo() {
		// Reads the id from the first userinfo entry of the cached person. When no person is
		// cached, the query answers later and calls back here.
		if(getApp().getPerson()!=null){
			userid=getApp().getPerson().userinfo.get(0).userid;
		}else{
			queryUserInfo();
		}
	}
	private void queryUserInfo(){
		Para para = new Para();
		para.trainid = getApp().getUserInfo().Tranid;
		para.caller = getApp().getUserInfo().caller;
		getApp().request("00006", para, new ICallBack() {
			
			@Override
			public void call(String str) {
				super.call(str);
				// The reply's inf field is decoded and parsed into a Person, which is cached in
				// the app. getPersonInfo then runs again to read the id from it.
				TotalResponse response=getApp().getObject(jsonStr, TotalResponse.class);
				Person person=getApp().getObject(getApp().decode(response.inf), Person.class);
				getApp().setPerson(person);
				getPersonInfo();
			}
		});
	}
	/**
	 * Set false by onActivityResult so the next resume() does not reload the pictures just added.
	 * resume() sets it back to true.
	 */
	private boolean resume=true;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		resume=false;
		// 如果按回退键则不处理返回结果
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					// The picked content URI is turned into a file path and decoded with size 300.
					// A null decode adds nothing, because getImageToView ignores null.
					File file = new File(getPath(data.getData()));
					getImageToView(ImageUtil.decodeFile(file,300));
					setGalleryListener();
				}
				break;
			case CAMERA_REQUEST_CODE:
				if (Tools.hasSDCard()) {
					// The camera wrote to the file named by the last IMAGE_NAME entry, which
					// showDialog recorded before the capture started. The name is kept in
					// cameraNames so delete can drop it.
					File tempFile = new File(operator.getCameraPath()
							+ IMAGE_NAME.get(IMAGE_NAME.size() - 1));
					Bitmap bitmap = ImageUtil.decodeFile(tempFile,300);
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
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String getPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index != -1 && cursor.moveToFirst()
					&& cursor.getString(column_index) != null) {
				return cursor.getString(column_index);
			}
		}
		// With no file path from the media store, the URI's own path is used.
		return uri.getPath();
	}

	private void getImageToView(Bitmap bitmap) {
		if (bitmap != null) {
			if(bitmaps==null)
			bitmaps=new ArrayList<Bitmap>();
			gallery.setVisibility(View.VISIBLE);
			bitmaps.add(bitmap);//将bitmap加到ArrayList中
			// A new adapter is built on every add, and the last position is selected so the newest
			// picture shows; with three pictures the selection is position 2.
			adapter=new GalleryImageAdapter(this, bitmaps);
			gallery.setAdapter(adapter);
			if(adapter.getCount()>0){
				gallery.setSelection(adapter.getCount()-1);
			}
		}
	}
	/**
	 * 为gallery再将图片加到ArrayList中时 需要重新设一次监听
	 * */
	private void setGalleryListener(){
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembers the tapped position for onselect, because that dialog listener is
				// shared by every tap.
				selected=position;
				String[] items = { "删除", "取消" };
				AlertDialog dialog = new AlertDialog.Builder(ShareEditCommentActivity.this)
						.setIcon(android.R.drawable.btn_star)
						.setTitle("操作").setItems(items, onselect).create();
				dialog.show();
			}
		});
	}
	private int selected=0;
	private DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int select) {
			// Item 0 is 删除 and removes the remembered picture. Item 1 (取消) matches no case, so
			// choosing it only closes the dialog.
			switch (select) {
			case 0:
				delete(selected);
				break;
			}
		}
	};
	private void delete(int position) {
		// 删除照片
		// Only a camera picture has a name to drop; a picked one has none in cameraNames.
		IMAGE_NAME.remove(cameraNames.remove(bitmaps.remove(position)));
		adapter.notifyDataSetChanged();
		// With the last picture gone the gallery is hidden, as it is before any picture is added.
		if(bitmaps.size()==0)
			gallery.setVisibility(View.GONE);
	}
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn://返回
				IMAGE_NAME.clear();
				groupManager.finishActivity(TAG);
				break;
			case R.id.add_comment_btn://提交
				// The loading dialog is shown after the request is sent. The handler dismisses it
				// when the reply or an error arrives.
				if(isValid()){
					submitShare();
					showLoadingDialog();
				}
				break;
			case R.id.add_comment_camera_btn:
				showDialog();
				break;
			case R.id.add_comment_smile_btn://表情
				initFaceWindow();
				// The popup is built once and then reused, and it is centred over the text field.
				faceWindow.showAtLocation(contentText, Gravity.CENTER, 0, 0);
				break;
			}
		}
	};
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("选择上传图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							selectImage();// 选择图片
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，存储照片文件
							if (Tools.hasSDCard()) {
								// The file name is recorded before the camera starts, so
								// onActivityResult finds it as the last entry. With no SD card,
								// neither a name nor an output file is given.
								String path = "IMG_" + DateUtil.getNowDateString()
										+ ".jpg";
								IMAGE_NAME.add(path);
								File file = new File(operator.getCameraPath(),
										path);
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							}

							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	private void selectImage() {
		Intent intent = new Intent();
		/*
		 * 开启Pictures画面Type设定为image
		 */
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}
	private void initFaceWindow(){
		if(faceWindow==null){
			View layout=getLayoutInflater().inflate(R.layout.share_face, null);
			GridView grid=(GridView) layout.findViewById(R.id.share_face_grid);
			grid.setOnItemClickListener(faceClickListener);
			grid.setAdapter(new FaceAdapter(this));
			// A transparent selector, so tapped cells are not highlighted.
			grid.setSelector(new ColorDrawable(0));
			// Full display width and 500 pixels high, and focusable and outside-touchable so a
			// touch outside the grid closes it.
			faceWindow=new PopupWindow(layout, getWindowManager().getDefaultDisplay().getWidth(), 500);
			faceWindow.setFocusable(true);
			faceWindow.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.share_face_bg)));
			faceWindow.setOutsideTouchable(true);
		}
	}
	private OnItemClickListener faceClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid position 0 inserts "[/1]" and position 4 inserts "[/5]". The popup closes after
			// each pick.
			contentText.append("[/"+(position+1)+"]");
			faceWindow.dismiss();
		}
		
	};
	/**
	 * Empty text gets a toast. When userid is still null because the user query has not answered,
	 * it returns false with no message and nothing is sent.
	 */
	private boolean isValid() {
		boolean result = false;
		content = contentText.getText().toString();
		if (Validator.isEmpty(content))
			showToast("请输入评论内容");
		else if (userid!=null){
			result = true;
		}
		return result;
	}
	private String getContent(String content){
		ShareContent share=new ShareContent();
		share.text=content;
		ArrayList<String> strings=new ArrayList<String>();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				String image = adapter.getImageString(i);
				// In each picture string, & becomes %26 and + becomes %2B, so "a+b&c" is sent as
				// "a%2Bb%26c". The JSON holds the text and this list, which is empty when no
				// adapter exists yet.
				image = image.replace("&", "%26");
				image=image.replace("+", "%2B");
				strings.add(image);
			}
		}
		share.pics=strings;
		String json=getApp().toJson(share);
		return json;
	}
	private void submitShare() {
		Para para=new Para();
		para.trainid=getApp().getUserInfo().Tranid;
		para.caller=getApp().getUserInfo().caller;
		// The content field carries the ShareContent JSON built from the current text and
		// pictures, and lon and lat come from YCApp.
		para.userid=userid;
		para.shareid=shareid;
		para.dis="0";
		para.content=getContent(contentText.getText().toString());
		para.lon=YCApp.getLon();
		para.lat=YCApp.getLat();
		getApp().request("10006", para, new ICallBack() {
			
			@Override
			public void call(String str) {
				super.call(str);
				TotalResponse response = getApp().getObject(
						jsonStr, TotalResponse.class);
				handler.sendMessage(handler.obtainMessage(1, response));
			}

			@Override
			public void error() {
				// An error posts message 1 with no object, so the handler only dismisses the
				// loading dialog.
				handler.sendEmptyMessage(1);
			}
		});
	}
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			switch (msg.what) {
			case 1:
				TotalResponse response=(TotalResponse) msg.obj;
				if(response!=null){
					// Status "1" means success: camera names are cleared, the share's cached
					// comments are dropped, and the success dialog closes the page once confirmed.
					// Any other status shows the server's message.
					if(response.res.st.equals("1")){
						IMAGE_NAME.clear();
						getApp().removeComments(shareid);
						showSuccessDialog("评论成功");
					}else{
						showMsgDialog(response.res.msg);
					}
				}
				break;

			default:
				break;
			}
		}
	};
	public void showSuccessDialog(String msg) {
		ExitDialog.Builder builder = new ExitDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveText("确定");
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming closes this page in the group, as back does.
				groupManager.finishActivity(TAG);
			}
		});

		ExitDialog dialog = builder.create();
		dialog.show();
	}
	@Override
	protected void recycle() {
		// Recycles each bitmap that is not yet recycled and then drops the adapter. The list
		// itself keeps the recycled entries.
		if(bitmaps!=null){
			for (int i = 0; i < bitmaps.size(); i++) {
				if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
					bitmaps.get(i).recycle();
				}
			}
		}
		adapter=null;
	}

	@Override
	protected void resume() {
		// A page that still shows its pictures keeps them as they are.
		if(resume&&(IMAGE_NAME.size()==0||bitmaps==null||bitmaps.size()==0)){
			// Camera names exist but no pictures are shown, so each camera file is decoded again,
			// mapped to its name and shown. With names a and b and an empty list, two pictures
			// load in that order.
			if(IMAGE_NAME.size()!=0){
				for(int i=0;i<IMAGE_NAME.size();i++){
					File tempFile = new File(operator.getCameraPath()
							+ IMAGE_NAME.get(i));
					if(bitmaps==null)
						bitmaps=new ArrayList<Bitmap>();					
					gallery.setVisibility(View.VISIBLE);
					Bitmap bitmap = ImageUtil.decodeFile(tempFile,300);
					cameraNames.put(bitmap, IMAGE_NAME.get(i));
					bitmaps.add(bitmap);
				}
				adapter=new GalleryImageAdapter(this, bitmaps);
				gallery.setAdapter(adapter);
				setGalleryListener();
			}else{
				// No camera names left means a fresh page, so the text, the pictures and the name
				// mapping are cleared.
				contentText.setText("");
				if(bitmaps!=null)
					bitmaps.clear();
				cameraNames.clear();
				if(adapter!=null)
					adapter.notifyDataSetChanged();
			}
		}
		// Re-armed so that only the resume directly after onActivityResult is skipped.
		resume=true;
	}
}
