/*
 * Lets the user choose a head image from the gallery or take one with the camera, crops it to a
 * 320x320 square through the system crop activity, shows it and uploads it. A tap on the head
 * image opens showDialog, and each choice returns through onActivityResult. Gallery and camera
 * results go to startPhotoZoom, and the crop result fills tempBit through getImageToView. The
 * upload button then sends tempBit with request 10002, and the outcome reaches the views only
 * through the handler. The static IMAGE_FILE_NAME carries the camera file name across the capture
 * round trip, and UserCenterActivity also reads it.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.e.web.R;
import com.e.web.download.ImageLoader;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.soldanix.util.DateUtil;
import com.soldanix.util.FileOperator;
import com.soldanix.util.ICallBack;
import com.soldanix.util.ImageCoder;
import com.soldanix.util.ImageUtil;
import com.soldanix.util.Tools;
import com.soldanix.view.ExitDialog;

import java.io.File;

/**
 * 
 * 
 * @ClassName: UploadActivity
 * 
 * @Description: 头像上传
 * 
 */

@SuppressLint("HandlerLeak")
public class UploadActivity extends BaseActivity {
  /**
   * Key under which groupManager holds this screen; UserCenterActivity opens it with the same
   * "upload" key, so finishActivity(TAG) closes that entry.
   */
  public static final String TAG = "upload";
  private ImageView image; // 显示头像
  private Button btn;
  /**
   * The three request codes tell the gallery, camera and crop results apart in onActivityResult.
   */
  private static final int IMAGE_REQUEST_CODE = 0;
  private static final int CAMERA_REQUEST_CODE = 1;
  private static final int RESULT_REQUEST_CODE = 2;
  private FileOperator operator;
  /**
   * Name of the pending camera photo under operator.getCameraPath(), or null when no capture is
   * pending. While it is non-null, UserCenterActivity.resume reopens this screen instead of its
   * list, so each exit path sets it to null.
   */
  public static String IMAGE_FILE_NAME;
  /**
   * Image that upload() sends; it stays null until a crop result or a camera file is decoded, and
   * upload() refuses to run while it is null.
   */
  private Bitmap tempBit;
  private ImageLoader loader;
  private String[] items = new String[] { "相册", "拍照" };
  /**
   * When false, resume() does not replace the shown image with the cached server avatar. It is set
   * false when a crop result arrives and true on the title back button and after a successful
   * upload.
   */
  private boolean resume = true;

  @Override
  public void setActivityGroup(HomeActivity group) {
    groupManager = group;
  }

  @Override
  protected void initialize() {
    setContentView(R.layout.upload_layout);
    setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null,
        "上传头像");
    operator = new FileOperator();
    image = (ImageView) this.findViewById(R.id.head_view);
    image.setScaleType(ImageView.ScaleType.FIT_XY);
    loader = new ImageLoader(this);
    btn = (Button) this.findViewById(R.id.upload_btn);
    image.setOnClickListener(listener);
    btn.setOnClickListener(listener);
  }

  /**
   * Shared by the title back button, the head image and the upload button, and switched on the
   * view id.
   */
  private android.view.View.OnClickListener listener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.title_left_btn:
        // Clearing the name stops UserCenterActivity from sending the user straight back here.
        if (IMAGE_FILE_NAME != null) {
          IMAGE_FILE_NAME = null;
        }
        resume = true;
        groupManager.finishActivity(TAG);
        break;
      case R.id.head_view:
        showDialog();
        break;
      case R.id.upload_btn:
        upload();
        break;
      }
    }
  };

  @Override
  public void finish() {
    super.finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = false;
    // The hardware back key clears the pending name like the title button does, but leaves the
    // resume flag as it is.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      IMAGE_FILE_NAME = null;
      groupManager.finishActivity(TAG);
      ret = true;
    } else {
      ret = super.onKeyDown(keyCode, event);
    }
    return ret;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_CANCELED) {
      switch (requestCode) {
      case IMAGE_REQUEST_CODE:
        startPhotoZoom(data.getData());
        break;
      case CAMERA_REQUEST_CODE:
        // The camera was told to write to a file through EXTRA_OUTPUT, so the result intent is not
        // read; the photo is found again by IMAGE_FILE_NAME.
        loadImage();
        break;
      case RESULT_REQUEST_CODE:
        if (data != null) {
          // Set before the bitmap is shown so that the resume() call after the crop keeps the
          // cropped image instead of loading the old avatar over it.
          resume = false;
          getImageToView(data);
        }
        break;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void loadImage() {
    if (Tools.hasSDCard()) {
      File tempFile = new File(operator.getCameraPath() + IMAGE_FILE_NAME);
      startPhotoZoom(Uri.fromFile(tempFile));
      // Cleared once the file is handed to the crop step, so resume() no longer decodes the raw
      // photo and UserCenterActivity no longer redirects here.
      IMAGE_FILE_NAME = null;
    } else {
      // Without a card the capture had no EXTRA_OUTPUT file, so nothing can be cropped.
      showToast("未找到存储卡，无法存储照片！");
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void recycle() {
    // Stops the ImageLoader worker that resume() uses for the avatar.
    loader.stopThread();
  }

  @Override
  protected void resume() {
    // A pending camera file takes priority: it is decoded into tempBit, shown, and the method
    // returns before the cached avatar is considered.
    if (IMAGE_FILE_NAME != null) {
      File f = new File(operator.getCameraPath() + IMAGE_FILE_NAME);
      if (f.exists()) {
        tempBit = ImageUtil.decodeFile(f, 350);
        Drawable drawable = new BitmapDrawable(tempBit);
        image.setImageDrawable(drawable);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        return;
      }
    }
    // Each level of the cached profile is checked before the avatar URL is used, and the URL is
    // loaded only while resume is true.
    if (getApp().getPerson() != null
        && getApp().getPerson().userinfo != null
        && getApp().getPerson().userinfo.get(0) != null
        && getApp().getPerson().userinfo.get(0).avatar != null
        && getApp().getPerson().userinfo.get(0).avatar.length() > 0 && resume) {
      loader.display(getApp().getPerson().userinfo.get(0).avatar, image);
      if (IMAGE_FILE_NAME != null) {
        IMAGE_FILE_NAME = null;
      }
    }
  }

  private void showDialog() {
    new AlertDialog.Builder(UploadActivity.this).setTitle("设置头像")
        .setItems(items, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // The indexes match the items array: 0 is the gallery and 1 is the camera.
            switch (which) {
            case 0:
              selectImage();
              break;
            case 1:
              // The name is fixed before the camera starts, for example "IMG_" plus the current
              // date string plus ".jpg", so that loadImage can find the same file later.
              IMAGE_FILE_NAME = "IMG_" + DateUtil.getNowDateString() + ".jpg";
              Intent intentFromCapture = new Intent(
                  MediaStore.ACTION_IMAGE_CAPTURE);
              // 判断存储卡是否可以用，可用进行存储
              if (Tools.hasSDCard()) {
                // The capture goes to a file only when a card is present; otherwise the camera is
                // still started, and loadImage shows a toast on return.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                    .fromFile(new File(operator.getCameraPath(),
                        IMAGE_FILE_NAME)));
              }
              startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
              break;
            }
          }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).show();
  }

  /**
   * Runs on the main thread. A what of 1 means success. Any other value is failure: obj holds the
   * parsed reply if there was one, and a network error sends no obj, so only the loading dialog
   * closes.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      dimissLoadingDialog();
      if (msg.what == 1) {
        resume = true;
        showSuccessDialog();
      } else {
        TotalResponse response = (TotalResponse) msg.obj;
        if (response != null) {
          showToast(response.res.msg);
        }
      }
    };
  };

  private void upload() {
    if (tempBit == null) {
      Toast t = Toast.makeText(this, "请选择图片!", Toast.LENGTH_SHORT);
      t.setGravity(Gravity.CENTER, 0, 0);
      t.show();
    } else {
      // The bitmap is turned into a string by ImageCoder, and updateInfo escapes it before it is
      // sent.
      String str = ImageCoder.encodeImager(tempBit);
      updateInfo(str);
    }
  }

  /**
   * 从相册中选取图片
   */
  private void selectImage() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(intent, IMAGE_REQUEST_CODE);
  }

  /**
   * 
   * 图片切割
   */
  public void startPhotoZoom(Uri uri) {
    // Asks for a 1:1 crop scaled to 320x320. Because return-data is true, the cropped bitmap comes
    // back in the "data" extra that getImageToView reads.
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    intent.putExtra("outputX", 320);
    intent.putExtra("outputY", 320);
    intent.putExtra("return-data", true);
    startActivityForResult(intent, RESULT_REQUEST_CODE);
  }

  /**
   * 保存裁剪之后的图片
   */
  private void getImageToView(Intent data) {
    Bundle extras = data.getExtras();

    if (extras != null) {
      // tempBit is replaced only when the crop result carries extras, so an earlier image stays
      // selected otherwise.
      tempBit = extras.getParcelable("data");
      Drawable drawable = new BitmapDrawable(tempBit);
      image.setImageDrawable(drawable);
      image.setScaleType(ImageView.ScaleType.FIT_XY);
    }
  }

  private void showSuccessDialog() {
    ExitDialog.Builder builder = new ExitDialog.Builder(this);
    builder.setMessage("头像上传成功");
    builder.setPositiveText("确定");
    builder.setPositiveButton(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The pending name is cleared before leaving so that UserCenterActivity shows its list
        // instead of reopening this screen.
        if (IMAGE_FILE_NAME != null) {
          IMAGE_FILE_NAME = null;
        }
        dialog.dismiss();
        groupManager.finishActivity(TAG);
      }
    });
    ExitDialog dialog = builder.create();
    dialog.show();
  }

  private void updateInfo(String image) {
    // Escapes "&" and "+" so that they survive form encoding; for example "a+b&c" becomes
    // "a%2Bb%26c". Neither replacement produces the other character, so the order does not matter.
    String s = image.replace("&", "%26");
    String encoded = s.replace("+", "%2B");
    Para para = new Para();
    // Request 10002 is also sent by UserInfoActivity. Here the cached profile fields are resent
    // unchanged alongside the new avatar; with no profile loaded only the avatar is sent.
    para.trainid = getApp().getUserInfo().Tranid;
    para.caller = getApp().getUserInfo().caller;
    para.avatar = encoded;
    if (getApp().getPerson() != null && getApp().getPerson().userinfo != null) {
      para.username = getApp().getPerson().userinfo.get(0).username;
      para.blog = getApp().getPerson().userinfo.get(0).blog;
      para.qqacc = getApp().getPerson().userinfo.get(0).bindacc;
      para.email = getApp().getPerson().userinfo.get(0).email;
    }
    getApp().request("10002", para, new ICallBack() {
      @Override
      public void call(String str) {
        super.call(str);
        // Parses the inherited jsonStr field after super.call, not the str argument.
        TotalResponse response = getApp().getObject(jsonStr,
            TotalResponse.class);
        if (response != null && response.res.st.equals("1")) {
          // Dropping the cached profile makes UserCenterActivity query it again on its next
          // resume, so the new avatar appears.
          getApp().setPerson(null);
          handler.sendEmptyMessage(1);
        } else {
          handler.sendMessage(handler.obtainMessage(0, response));
        }
      }

      @Override
      public void error() {
        handler.sendEmptyMessage(0);
      }
    });
    // The dialog shown here is closed by the handler on both the success and the error paths.
    showLoadingDialog();
  }

}
