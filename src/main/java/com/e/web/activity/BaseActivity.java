/*
 * Shared base for the app's screens. onCreate registers the activity with the application object
 * and then calls initialize, onResume calls resume, and onDestroy calls recycle, so subclasses
 * fill in those three hooks rather than the lifecycle methods. GotoScene's setActivityGroup is
 * left to subclasses, which store the HomeActivity in groupManager. Helpers build the title bar
 * and show toasts, confirmation dialogs, message dialogs and a cancelable loading dialog tied to
 * the HTTP client.
 */
package com.e.web.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.cache.AsyncHttpClient;
import com.e.web.interf.GotoScene;
import com.soldanix.view.ExitDialog;
import com.soldanix.view.LoadingDialog;

public abstract class BaseActivity extends Activity implements GotoScene{

	/**
	 * One loading dialog shared by showLoadingDialog and dimissLoadingDialog; it stays null until
	 * the first show.
	 */
	private LoadingDialog dialog;
	/**
	 * Set by subclasses in setActivityGroup; they use it to close themselves by tag or open other
	 * screens, so it must be set before those calls.
	 */
	protected HomeActivity groupManager;
	
	 @Override
	public void finish() {
		super.finish();
	}

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  ((YCApp)getApplication()).addActivity(this);
	  initialize();
	 }

	 @Override
	protected void onDestroy() {
		super.onDestroy();
		recycle();
	}

	protected void showExitDialog() {
	  ExitDialog.Builder builder = new ExitDialog.Builder(this);
	  
	  builder.setMessage(getString(R.string.message_exit));
	  builder.setNegativeButton(new DialogInterface.OnClickListener()
	  {
	   @Override
	public void onClick(DialogInterface dialog, int which)
	   {
	    dialog.dismiss();
	   }
	  });
	  builder.setPositiveButton(new DialogInterface.OnClickListener()
	  {
	   @Override
	public void onClick(DialogInterface dialog, int which)
	   {
	    dialog.dismiss();
	    ((YCApp)getApplication()).exit();
	   }
	  });
	  ExitDialog dialog = builder.create();
	  dialog.show();
	 }
	 
	@Override
	protected void onResume() {
		super.onResume();
		resume();
	}

	protected abstract void initialize();
	
	protected abstract void recycle();
	
	protected abstract void resume();
	
	protected void go2Activity(Class<?> c) {
		go2Activity(c, null);
	}
	
	protected void go2Activity(Class<?> c, Bundle bundle) {
		Intent intent = new Intent(this, c);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public YCApp getApp() {
		return (YCApp)getApplication();
	}
	
	/**
	 * Default title-bar listener: only the left title button reacts, and it finishes the activity.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			}
		}
	};
	
	/**
	 * left and right are drawable ids, and 0 makes that button INVISIBLE (it keeps its space) and
	 * attaches no listener. Button texts are set either way, and a null title keeps the current
	 * text. Example: setTitle(R.drawable.title_back_btn, "返回", l, 0, "", null, t) shows only a
	 * back button.
	 */
	protected void setTitle(int left, String leftbtn, View.OnClickListener leftListener, 
			                int right, String rightbtn, View.OnClickListener rightListener, String title) {
		Button leftBtn = (Button) findViewById(R.id.title_left_btn);
		leftBtn.setText(leftbtn);
		Button rightBtn = (Button) findViewById(R.id.title_right_btn);
		rightBtn.setText(rightbtn);
		TextView tv = (TextView) findViewById(R.id.title_tv);
		if(left == 0) {
			leftBtn.setVisibility(View.INVISIBLE);
		} else {
			leftBtn.setBackgroundResource(left);
			leftBtn.setOnClickListener(leftListener);
		}
		if(right == 0) {
			rightBtn.setVisibility(View.INVISIBLE);
		} else {
			rightBtn.setBackgroundResource(right);
			rightBtn.setOnClickListener(rightListener);
		}
		if (title != null)
			tv.setText(title);
	}
	
	/**
	 * 显示Toast
	 * */
	public void showToast(String msg) {
		// Null, empty or whitespace-only messages are ignored, so server messages can be passed
		// without checks.
		if (msg != null && msg.trim().length() > 0) {
			Toast mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		}
	}
	
	public void showLoadingDialog() {
		// A new dialog is created only when none is showing, so repeated calls during loading do
		// not stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new LoadingDialog(this, R.style.LoadingDialog);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog also cancels the shared HTTP client's pending post.
					AsyncHttpClient.getInstance().postCancle();
				}
			});
			dialog.show();
		}
	}
	
	public void dimissLoadingDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}	
	
	public void showMsgDialog(String msg) {
		ExitDialog.Builder builder = new ExitDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveText("确定");
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ExitDialog d = builder.create();
		d.show();
	}
}
