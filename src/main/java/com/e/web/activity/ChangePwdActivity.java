/*
 * Password change screen. isValid reads the three fields into pwd1 to pwd3 and checks them
 * locally, doChangePwd sends MD5 hashes of the old and new password as request 20001, and the
 * callback parses the reply and posts it to handler. The handler closes the loading dialog and,
 * when st is "1", stores the new password in the user info and, if the "flag" preference is
 * "true", in the "ppwd" preference. The back key and the title back button close the screen
 * through groupManager.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.util.JsonUtil;
import com.soldanix.util.MD5;
import com.soldanix.util.Validator;
import com.soldanix.view.ExitDialog;

@SuppressLint("HandlerLeak")
public class ChangePwdActivity extends BaseActivity {
	public static final String TAG = "changepw";
	/**
	 * Field texts captured by isValid; doChangePwd and the handler read these copies, so isValid
	 * must run before a request is sent.
	 */
	private String pwd1, pwd2, pwd3;
	private EditText currentPwd, newPwd1, newPwd2;
	private Button submit;
	private YCApp app;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			TotalResponse res = (TotalResponse)msg.obj;
			// A null response, which error() produces with its empty message, only closes the
			// loading dialog and gives no feedback.
			if (res != null && res.res != null) {
				if (res.res.st.equals("1")) {
					// The new password is the one kept, and remembered where it is.
					app.getUserInfo().pwd = pwd3;
					// The plain new password, not its hash, is written to "ppwd", and only when
					// the "flag" preference reads "true".
					if (app.getPreferences("flag", ChangePwdActivity.this).equals("true"))
						app.setPreferences("ppwd", pwd3, ChangePwdActivity.this);
					showDialog();
				} else 
					showToast(res.res.msg);
			}
		}
	};
	
	private ICallBack callback = new ICallBack() {
		@Override
		public void call(String str) {
			super.call(str);
			TotalResponse res = JsonUtil.parseJson(jsonStr, TotalResponse.class);
			// Posting to handler moves the UI work into handleMessage on the thread that created
			// the handler, the activity's main thread.
			handler.sendMessage(handler.obtainMessage(0, res));
		}

		@Override
		public void error() {
			handler.sendEmptyMessage(0);
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_pwd_submit_btn:
				// The request goes out before the loading dialog appears; both happen only when
				// validation passes.
				if (isValid()) {
					doChangePwd();
					showLoadingDialog();
				}
				break;
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			}
		}
	};
	
	@Override
	protected void initialize() {
		app = (YCApp)this.getApplication();
		setContentView(R.layout.change_pwd_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, getString(R.string.change_pwd));
		currentPwd = (EditText) findViewById(R.id.change_pwd_input_new_pwd_et);
		newPwd1 = (EditText) findViewById(R.id.change_pwd_input_new_pwd_et1);
		newPwd2 = (EditText) findViewById(R.id.change_pwd_input_new_pwd_et2);
		submit = (Button) findViewById(R.id.change_pwd_submit_btn);
		submit.setOnClickListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)  { 
			groupManager.finishActivity(TAG);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private boolean isValid() {
		pwd1 = currentPwd.getText().toString();
		pwd2 = newPwd1.getText().toString();
		pwd3 = newPwd2.getText().toString();
		
		if (Validator.isEmpty(pwd1)) {
			showToast(getString(R.string.change_current_pwd_hint));
		} else if (Validator.isEmpty(pwd2)) {
			showToast(getString(R.string.change_new_pwd_hint));
		} else if (Validator.isEmpty(pwd3)) {
			showToast(getString(R.string.change_new_pwd_hint2));
		} else if (Validator.isContainsSpecialCharacters(pwd2) || pwd2.trim().length() < 6) {
			showToast("密码格式不正确");
		} else if (!pwd3.equals(pwd2)) {
			showToast("两次输入的密码不一致");
		} else if (!pwd1.equals(app.getUserInfo().pwd)) {
			showToast("输入的原密码不正确");
		} else
			return true;
		return false;
	}

	@Override
	protected void recycle() {
		
	}

	@Override
	protected void resume() {
		
	}

	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;
	}
	
	private void doChangePwd() {
		Para req = new Para();
		req.trainid = app.getUserInfo().Tranid;
		req.caller = app.getUserInfo().caller;
		// Both passwords are hashed before sending; pwd3 equals pwd2 once isValid has passed.
		req.oldpwd = MD5.encryption(pwd1);
		req.newpwd = MD5.encryption(pwd3);
		app.request("20001", req, callback);
	}
	
	private void showDialog() {
		ExitDialog.Builder builder = new ExitDialog.Builder(this);
		
		builder.setMessage("密码修改成功");
		builder.setPositiveText("确定");
		builder.setPositiveButton(new DialogInterface.OnClickListener()
		{
		   @Override
		public void onClick(DialogInterface dialog, int which)
		   {
		    dialog.dismiss();
		   }
		});
		ExitDialog dialog = builder.create();
		dialog.show();
	}

}
